/*
 * Base for the app's screens. onCreate sets the layout through initBinding and can wrap it under a
 * title bar. It then wires the back button and runs initData, the title, initView and initButtons
 * in that order. It also owns one lazily created progress dialog, shown and hidden on the UI
 * thread and dismissed in onDestroy.
 */
package com.nortetor.ip360.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dapp.guoli.internetnotaryoffice.R;

public abstract class BaseActivity extends FragmentActivity {

    private ProgressDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected String getTitleText() {
        return "";
    }

    protected void initData() {
    }

    protected void initButtons() {
    }

    protected void initBinding() {
        setContentView(getLayoutId());
    }

    protected boolean isToolbarShown() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBinding();
        // Wraps only when the subclass asks for a toolbar and the layout has no tv_title, so
        // layouts with their own title are left as they are.
        if (isToolbarShown() && findViewById(R.id.tv_title) == null) {
            // Wraps the content view in a column with the title bar on top.
            ViewGroup content = findViewById(android.R.id.content);
            View child = content.getChildAt(0);
            content.removeView(child);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            getLayoutInflater().inflate(R.layout.top_title, column);
            // Zero height with weight 1 lets the original content fill all the space the title bar
            // leaves.
            column.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(column);
        }
        // Finds the back button whether it came from the wrapped title bar or from the layout
        // itself. Without one, nothing is wired.
        View back = findViewById(R.id.btn_title_left);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        initData();
        // After initData: PhotoDetailActivity and ChargeRulerActivity pick their title there.
        setTitleText(getTitleText());
        initView();
        initButtons();
    }

    public void setTitleText(String text) {
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(text);
        }
    }

    public void showLoading(final String message) {
        runOnUiThread(() -> {
            // Skipped once the activity is finishing or destroyed. Otherwise one dialog is made on
            // first use and reused, with only its message changed on each call.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.setMessage(message);
            loadingDialog.show();
        });
    }

    public void hideLoading() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses any visible dialog before the activity is destroyed. Called on the UI thread,
        // runOnUiThread runs it at once.
        hideLoading();
        super.onDestroy();
    }
}
