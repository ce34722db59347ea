/*
 * Shows an agreement page in a WebView that the activity builds in code and adds to a layout
 * container. initData reads an optional title and URL from the launching intent, falling back to a
 * fixed default URL. initView relies on the fields initData fills, so initData must run first.
 * Back presses step through the WebView's history before leaving the screen, and onDestroy tears
 * the WebView down.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StringUtil;

public class UserAgreementActivity extends BaseActivity{

	private LinearLayout webViewParent ;
	private WebView webView;
	private String title;
	/**
	 * Default page, kept when the intent carries no URL; initData reassigns it either way.
	 */
	private String agreementUrl = "https://agreement.example/mobile/activities/ServiceAgreement.html";

	@Override
	public int getLayoutId() {
		return R.layout.activity_useragreement;
	}

	@Override
	public String getTitleText() {
		return "";
	}

	@Override
	public void initData() {

		title = getIntent().getStringExtra("title");
		String urlTemp = getIntent().getStringExtra("agreementUrl");
		// A missing or empty "agreementUrl" extra keeps the default, so the page always has
		// something to load.
		if(!StringUtil.isEmpty(urlTemp)){
			agreementUrl = getIntent().getStringExtra("agreementUrl");
		} else {
			agreementUrl =  "https://agreement.example/mobile/activities/ServiceAgreement.html";
		}
		
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void initView() {

		if(!StringUtil.isEmpty(title)) {
			setTitleText(title);
		}
		webViewParent = findViewById(R.id.mWebViewParent);
		webView = new WebView(this);
		// MATCH_PARENT in both directions makes the WebView fill mParentView once it is added
		// below.
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		webView.getSettings().setJavaScriptEnabled(true);	//支持js
		this.webView.loadUrl(agreementUrl);
		this.webView.setWebViewClient(new WebViewClient(){
		
			@Override
			public void onPageFinished(WebView view, String url) {        
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to handle the navigation itself; the URL is
				// loaded into this same WebView instead, so followed links stay inside the screen.
				if(! url.equals("")){
					webView.loadUrl(url);
				}
				
				return true;
			}
		});
		// Passing the current child count appends the WebView after any children already defined
		// in the layout.
		this.webViewParent.addView(this.webView, this.webViewParent.getChildCount());
	}

	@Override
	public void onBackPressed() {

		if (this.webView != null) {
			// Only when the WebView has no earlier page does the press fall through to the default
			// behaviour and close the screen.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the references after destroy means this teardown runs at most once.
		if (this.webView != null) {
			this.webView.removeAllViews();
			this.webView.destroy();
			this.webView = null;
			this.webViewParent.removeAllViews();
			this.webViewParent = null;
		}
	}
}
