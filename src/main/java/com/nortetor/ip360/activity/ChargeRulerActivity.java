/*
 * Shows a web page in the layout's WebView: the URL passed in the intent when flag is 2, otherwise
 * a fixed billing-rules page. Without a network connection, or with an empty URL, the WebView is
 * hidden and a no-network image is shown instead. A load error swaps in a page bundled with the
 * app.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StringUtil;
import com.nortetor.ip360.utils.NetworkUtil;

public class ChargeRulerActivity extends BaseActivity {
    private String titleText="";
    private int flag;
    private String url;
    private ImageView noNetView;
    // 声明自己的webView
    private WebView webView;

    @Override
    public void initData() {
        flag = getIntent().getIntExtra("flag",0);
        // Flag defaults to 0, so a caller that does not pass 2 gets the fixed page and any url
        // extra is ignored.
        if (flag == 2){
            titleText = "";
            url = getIntent().getStringExtra("url");
        }else {
            url = "https://www.service.example/mobile/activities/billingRules.html";
        }
    }

    @Override
    public void initView() {
        RelativeLayout llBg = findViewById(R.id.ll_background);
        noNetView = findViewById(R.id.nonet_view);
        // 获取WebView
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and the wide viewport are switched on only on the path that actually loads a
        // page.
        if (NetworkUtil.isNetworkAvailable(this)&&!StringUtil.isEmpty(url)){
            webSettings.setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);

        }else {
            noNetView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         super.onReceivedError(view, errorCode, description, failingUrl);
                                         // Wide viewport is turned off for the simple fallback
                                         // page loaded from the app's assets.
                                         webView.getSettings().setUseWideViewPort(false);
                                         webView.loadUrl("file:///android_asset/default.html");
                                     }
                                 }
        );

    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_charge_rules;
    }
}
