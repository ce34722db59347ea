/*
 * Shows a certificate page in a WebView built in code, kept hidden behind a loading indicator
 * until the page reports that it is ready. initData reads the record key and two type codes from
 * the intent. initView builds and configures the WebView, adds it to its container and calls
 * loadCertificate, which asks the API for the certificate URL. On a 200 reply the URL is loaded
 * and a 15 second timeout is armed. MessageHandler turns either the page's call to toActivity or
 * that timeout into hiding the loader, and only the page's call makes the WebView visible.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.bean.CertificateInfoBean;
import com.nortetor.ip360.utils.BeanUtil;

import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.utils.LogUtil;
import com.nortetor.ip360.toast.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

@SuppressLint("JavascriptInterface")
public class CertificationActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout containerLayout; // WebView的父容器

    private int pkValue;
    private int type;
    private int dataType;
    private MessageHandler handler;

    /**
     * Runs the timeout and page-ready messages on the handler's thread. It holds the activity only
     * weakly so that a pending delayed message does not keep a finished activity alive, and
     * messages that arrive after the activity is gone are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<CertificationActivity> activityRef;

        public MessageHandler(CertificationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CertificationActivity activity = activityRef.get();
            if (activity != null) {
                // What 0 is the 15 second timeout posted by loadCertificate; what 1 is posted from
                // toActivity when the page signals it has finished.
                switch (msg.what) {
                    case 0:
                        activity.hideLoading();
                        ToastUtil.show(activity, "");
                        break;
                    case 1:
                        activity.hideLoading();
                        // Cancels the pending timeout so its toast cannot follow a successful page
                        // load.
                        activity.handler.removeMessages(0);
                        activity.webView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public void initData() {
        handler = new MessageHandler(this);
        // Each extra defaults to 0 when absent; the three values are passed unchanged to
        // getCertificate.
        pkValue = getIntent().getIntExtra("pkValue", 0);
        type = getIntent().getIntExtra("type", 0);
        dataType = getIntent().getIntExtra("dataType", 0);

        Log.i("", pkValue + "_" + type);
    }


    @Override
    public void initView() {

        containerLayout = findViewById(R.id.mWbCertificationParent);
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // Stays invisible until the page calls toActivity, so the user sees the loader rather than
        // a half-rendered page.
        webView.setVisibility(View.INVISIBLE);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;


        // High, extra-high and TV densities zoom out (FAR), low density zooms in (CLOSE), and
        // medium or any other density uses MEDIUM.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        // This replaces the SINGLE_COLUMN algorithm set above, so NARROW_COLUMNS is the one in
        // effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // setMixedContentMode exists only from Lollipop on; compatibility mode lets a secure page
        // load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Passing the current child count appends the WebView after any views already in the
        // container.
        containerLayout.addView(webView, containerLayout.getChildCount());

        loadCertificate();


    }

    private void loadCertificate() {
        showLoading("");

        Log.i("", pkValue + ":" + type);
        ApiClient.getInstance().getCertificate(pkValue, type, dataType, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CertificationActivity.this.hideLoading();
                ToastUtil.show(CertificationActivity.this, "");
            }

            @Override
            public void onSuccess(int statusCode, String responseString, BaseResponse response) {
                // The cast expects getCertificate to deliver a CertificateInfoBean; an empty bean
                // ends the attempt with the loader hidden.
                CertificateInfoBean bean = (CertificateInfoBean) response;
                if (BeanUtil.isEmpty(bean)) {
                    CertificationActivity.this.hideLoading();
                    ToastUtil.show(CertificationActivity.this, "");
                    return;
                }

                if (bean.getCode() == 200) {
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                        }

                    });
                    webView.loadUrl(bean.getDatas().getCertificateUrl());
                    // Exposes this activity's JavascriptInterface methods to page scripts under
                    // the name android, which is how the page reaches toActivity.
                    webView.addJavascriptInterface(CertificationActivity.this, "android");
                    if (handler != null) {
                        // If the page never calls toActivity, message 0 fires after 15000 ms to
                        // hide the loader and show a toast, and the WebView then stays invisible.
                        handler.sendEmptyMessageDelayed(0,15000);
                    }
                } else {
                    CertificationActivity.this.hideLoading();
                    ToastUtil.show(CertificationActivity.this, bean.getMessage());
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping every queued message stops the timeout from touching views after
            // destruction, and nulling the handler makes a late toActivity call do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            containerLayout.removeView(webView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page's history first; only when no history is left does the
        // default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_look_certification;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @JavascriptInterface
    public void toActivity(String str) {
        LogUtil.log("" + str);

        if (handler != null)
            handler.sendEmptyMessage(1);
    }
}
