/*
 * Recharge screen whose only view work is showing the accountBalance string extra.
 */
package com.nortetor.ip360.activity;

import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StringUtil;

/**
 * Recharge screen: shows the balance it is handed.
 */
public class AccountPayActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_pay;
    }

    @Override
    public String getTitleText() {
        return "充值";
    }

    @Override
    public void initView() {
        // An absent or empty extra shows 0.00; any other value is shown exactly as passed.
        String balance = getIntent().getStringExtra("accountBalance");
        ((TextView) findViewById(R.id.pay_balance)).setText(StringUtil.isEmpty(balance) ? "0.00" : balance);
    }
}
