/*
 * Hosts two fragments in one container: a local list and a cloud list, switched by two tabs. Both
 * fragments read the same keep type from their arguments. showTab adds a fragment the first time
 * it is shown and afterwards only hides or shows it, so each fragment keeps its state across
 * switches. The title-bar button drives the local fragment's edit mode, and the activity reads
 * that mode back from the button's text, "选择" or "取消". Public setters let other code change the
 * button and the local tab's label.
 */
package com.nortetor.ip360.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dapp.guoli.internetnotaryoffice.R;

import app.keep.fragment.CloudKeepListFragment;
import app.keep.fragment.KeepRecordFragment;

/**
 * Local and cloud evidence of the keep type in the intent's "flag" (default 30001), one tab each.
 */
public class PhotoListActivity extends BaseActivity {
    /**
     * Both fragments are built with the activity and reused for every switch, so initView can give
     * them arguments before either is added.
     */
    private final KeepRecordFragment localFragment = new KeepRecordFragment();
    private final CloudKeepListFragment cloudFragment = new CloudKeepListFragment();
    private TextView localTab;
    private TextView cloudTab;
    private Button selectButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_list;
    }

    @Override
    public String getTitleText() {
        return "证据列表";
    }

    @Override
    public void initView() {
        Bundle arguments = new Bundle();
        // A missing extra falls back to 30001. The same Bundle instance goes to both fragments, so
        // they see one flag.
        arguments.putInt("flag", getIntent().getIntExtra("flag", 30001));
        localFragment.setArguments(arguments);
        cloudFragment.setArguments(arguments);
        localTab = findViewById(R.id.tab_local);
        cloudTab = findViewById(R.id.tab_cloud);
        localTab.setOnClickListener(v -> showTab(true));
        cloudTab.setOnClickListener(v -> showTab(false));
        selectButton = findViewById(R.id.btn_title_right);
        selectButton.setText("选择");
        selectButton.setOnClickListener(v -> {
            // The button text is the only mode flag this activity keeps. contentEquals compares it
            // against the CharSequence from getText without converting it to a String first.
            if ("选择".contentEquals(selectButton.getText())) {
                localFragment.enterEditMode();
                localFragment.showPopup();
                selectButton.setText("取消");
            } else {
                localFragment.exitEditMode();
            }
        });
        // This runs last because showTab reads selectButton's text and needs both tab views
        // already found.
        showTab(true);
    }

    private void showTab(boolean local) {
        // Switching to the cloud tab while the button reads "取消" ends edit mode first, so the
        // hidden local list does not stay in selection.
        if (!local && "取消".contentEquals(selectButton.getText())) localFragment.exitEditMode();
        // The button is shown only on the local tab, and there only before the local fragment is
        // first added (its count is not asked yet) or while it holds at least one item. For
        // example, a local list of 0 items hides the button.
        selectButton.setVisibility(local && (!localFragment.isAdded() || localFragment.getCount() > 0) ? View.VISIBLE : View.GONE);
        localTab.setTextColor(getResources().getColor(local ? R.color.text_theme_color : R.color.text_color));
        cloudTab.setTextColor(getResources().getColor(local ? R.color.text_color : R.color.text_theme_color));
        Fragment show = local ? localFragment : cloudFragment;
        Fragment hide = local ? cloudFragment : localFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first show adds the fragment. Later shows only toggle visibility, so the instance
        // keeps its views and loaded data.
        if (!show.isAdded()) transaction.add(R.id.fragment_container, show);
        if (hide.isAdded()) transaction.hide(hide);
        // commitNow applies the transaction at once, so isAdded already reflects it on the next
        // call to this method.
        transaction.show(show).commitNow();
    }

    public void setSelectButtonVisibility(int visibility) {
        selectButton.setVisibility(visibility);
    }

    public void setSelectButtonText(String text) {
        selectButton.setText(text);
    }

    public void setRecordCount(int count) {
        // The label carries the count; for example, 5 gives "本地(5)".
        localTab.setText("本地(" + count + ")");
    }

    public void onRecordsChanged() {
    }

    public void onItemReload(int position) {
    }

    public void onListRefresh() {
    }

    public void onListLoaded(int keepType) {
    }
}
