/*
 * Reads a keyword from one input field and opens WebActivity with it as the "keyword" extra, after
 * trimming it and rejecting empty input with a toast.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.application.ActivityManager;
import com.nortetor.ip360.toast.ToastUtil;

/**
 * Keyword search that opens WebActivity; WebActivity's list button finishes this screen.
 */
public class WebSearchActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_input;
    }

    @Override
    public String getTitleText() {
        return "网页取证";
    }

    @Override
    public void initView() {
        // Registration lets ActivityManager.finishActivity(WebSearchActivity.class) close this
        // screen from another activity.
        ActivityManager.getInstance().addActivity(this);
        final EditText keywordEdit = findViewById(R.id.input_first);
        keywordEdit.setHint("请输入网址或关键字");
        Button searchButton = findViewById(R.id.input_submit);
        searchButton.setText("搜索");
        searchButton.setOnClickListener(v -> {
            // Because of the trim, input made only of spaces counts as empty and shows the toast.
            String keyword = keywordEdit.getText().toString().trim();
            if (keyword.isEmpty()) {
                ToastUtil.show(this, "请输入网址或关键字");
            } else {
                startActivity(new Intent(this, WebActivity.class).putExtra("keyword", keyword));
            }
        });
    }
}
