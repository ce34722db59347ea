/*
 * Shows a document whose address comes in the url extra by loading an online office document
 * viewer in the layout's WebView, with the address passed as the viewer's src parameter.
 */
package com.nortetor.ip360.activity;

import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dapp.guoli.internetnotaryoffice.R;

public class DocumentDetailActivity extends BaseActivity {


    private WebView webView;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//在当前的webview中跳转到新的url
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Uri.encode percent-encodes characters such as & and ? so the document address stays one
        // parameter value instead of splitting the viewer's query.
        webView.loadUrl("https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(url));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_detail;
    }

    @Override
    public String getTitleText() {
        return "";
    }
}
