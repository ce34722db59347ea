/*
 * Sign-in screen built on the generic input layout: it relabels the two fields and the button,
 * checks that both are filled, and then calls ApiClient.login. When the reply's data holds a
 * token, it stores token and userId under the IP360_user_key preferences, posts a
 * MessageRefreshEvent on the default EventBus and closes. Any other outcome shows a toast and
 * keeps the screen open.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.toast.ToastUtil;
import com.nortetor.ip360.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

import app.base.core.event.MessageRefreshEvent;
import cz.msebera.android.httpclient.Header;

/**
 * Sign-in stand-in: phone and password; the token and user id it gets back are stored, and the message
 * center that asked for it reloads.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_input;
    }

    @Override
    public String getTitleText() {
        return "登录";
    }

    @Override
    public void initView() {
        final EditText phoneEdit = findViewById(R.id.input_first);
        final EditText passwordEdit = findViewById(R.id.input_second);
        phoneEdit.setHint("请输入手机号");
        passwordEdit.setHint("请输入密码");
        // The second input is made visible here rather than left to the layout.
        passwordEdit.setVisibility(View.VISIBLE);
        Button loginButton = findViewById(R.id.input_submit);
        loginButton.setText("登录");
        loginButton.setOnClickListener(v -> {
            // The phone is trimmed but the password is not, so spaces in a password are sent
            // exactly as typed.
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (phone.isEmpty() || password.isEmpty()) {
                ToastUtil.show(this, "请输入手机号和密码");
            } else {
                login(phone, password);
            }
        });
    }

    private void login(String phone, String password) {
        showLoading("正在登录");
        ApiClient.getInstance().login(phone, password, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String body, BaseResponse response) {
                hideLoading();
                // Data is parsed only after an outer code of 200. Unlike BalanceFragment, no inner
                // code is checked; a token alone counts as success.
                JSONObject data = response != null && response.getCode() == 200 ? JSON.parseObject(response.getData()) : null;
                if (data == null || data.getString("token") == null) {
                    // A null response falls back to a generic failure text. Otherwise the server's
                    // message is shown, even when its code was 200 but no token came back.
                    ToastUtil.show(LoginActivity.this, response == null ? "登录失败" : response.getMessage());
                    return;
                }
                SpUtils.put(LoginActivity.this, "IP360_user_key", "token", data.getString("token"));
                SpUtils.put(LoginActivity.this, "IP360_user_key", "userId", data.getString("userId"));
                // Posted only after both values are saved, so a subscriber reloading messages can
                // already read the new token.
                EventBus.getDefault().post(new MessageRefreshEvent());
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                hideLoading();
                ToastUtil.show(LoginActivity.this, "登录失败");
            }
        });
    }
}
