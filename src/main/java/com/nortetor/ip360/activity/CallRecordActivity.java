/*
 * Hosts a CloudKeepFinishFragment and passes it the intent's flag extra as its flag argument.
 */
package com.nortetor.ip360.activity;

import android.os.Bundle;

import com.dapp.guoli.internetnotaryoffice.R;

import app.keep.fragment.CloudKeepFinishFragment;

/**
 * Cloud recordings of the keep type in the intent's "flag" (default 50002).
 */
public class CallRecordActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_record;
    }

    @Override
    public String getTitleText() {
        return "录音证据";
    }

    @Override
    public void initView() {
        Bundle arguments = new Bundle();
        arguments.putInt("flag", getIntent().getIntExtra("flag", 50002));
        CloudKeepFinishFragment fragment = new CloudKeepFinishFragment();
        fragment.setArguments(arguments);
        // Uses replace rather than add, so the container holds only this fragment even if one was
        // already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void onListRefresh() {
    }

    public void onListLoaded(int keepType) {
    }
}
