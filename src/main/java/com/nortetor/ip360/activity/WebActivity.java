/*
 * Hosts an in-app browser built on AgentWeb, with a URL bar, back, forward, refresh and close
 * controls, and two extra actions. initData takes a URL from the intent or builds one from a
 * URL-encoded keyword, registers the activity with ActivityManager, and creates the AgentWeb
 * instance loading that URL. initView then wires the URL bar and replaces the WebView's clients so
 * the bar and the back and forward buttons track navigation. The capture action hands the current
 * page's title and URL, plus serviceTime, to WebDetailActivity. The list action closes
 * WebSearchActivity, copies sourceFlag into AppConfig.webFlag and sends the task to the
 * background.
 */
package com.nortetor.ip360.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.PreAgentWeb;
import com.nortetor.ip360.application.ActivityManager;
import com.nortetor.ip360.utils.StringUtil;

import com.nortetor.ip360.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    AgentWeb agentWeb;

    private TextView urlView;
    private ImageView refreshButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView closeButton;
    private LinearLayout quzhengLayout;
    private LinearLayout listLayout;
    private String url;
    /**
     * Not used on this screen; it is only forwarded unchanged to WebDetailActivity.
     */
    private long serviceTime;
    private String keyword;
    /**
     * Reset to 1 on each resume and copied into the global AppConfig.webFlag when the list action
     * is used.
     */
    private int sourceFlag = 1;
    private InputMethodManager inputMethodManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void initData() {
        serviceTime = getIntent().getLongExtra("serviceTime", 0);
        url = getIntent().getStringExtra("url");
        if (StringUtil.isEmpty(url)) {
            keyword = getIntent().getStringExtra("keyword");
            try {
                // The keyword is URL-encoded as UTF-8, so for example "a b" becomes "a+b".
                url = "" + URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Registering lets ActivityManager finish screens by class, as this activity does for
        // WebSearchActivity.
        ActivityManager.getInstance().addActivity(this);
        // AgentWeb is created here rather than in initView because initView immediately reads
        // agentWeb's WebView, so initData must run first.
        initAgentWeb();
    }

    private void initAgentWeb() {
        // Attaches the browser to ll_webView, filling it, with AgentWeb's default progress
        // indicator. ready() and go(url) then create the view and start loading.
        PreAgentWeb builder = AgentWeb.with(this).setAgentWebParent(findViewById(R.id.ll_webView), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator().createAgentWeb();
        builder.ready();
        agentWeb = builder.go(url);
    }

    @Override
    public void initView() {
        //网址栏
        urlView = findViewById(R.id.web_tv_url);
        urlView.setText(url);                               //默认文字
        urlView.setFocusable(true);

        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on touch-mode focus only on tap lets the bar take focus and accept
                // typing when the user selects it.
                urlView.setFocusableInTouchMode(true);    //设置成接受触控模式
                urlView.requestFocus();
                urlView.findFocus();
            }
        });
        // One-shot timer that opens the keyboard 300 ms after setup. It cancels itself on its
        // first run so its thread ends, and it assigns inputMethodManager, which the search
        // handler later uses to hide the keyboard.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                //弹出输入法
                inputMethodManager = (InputMethodManager) urlView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(urlView, 0);
            }
        }, 300);

        urlView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action loads the typed text. Returning false leaves the event to
                // the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    agentWeb.getWebCreator().getWebView().loadUrl(urlView.getText().toString().trim());
                    inputMethodManager.hideSoftInputFromWindow(WebActivity.this
                            .getWindow().getDecorView().getWindowToken(), 0);
                }
                return false;
            }
        });

        //点击取证
        quzhengLayout = findViewById(R.id.web_quzheng);
        listLayout = findViewById(R.id.web_list);
        quzhengLayout.setOnClickListener(this);
        listLayout.setOnClickListener(this);


        refreshButton = findViewById(R.id.web_refresh); //刷新
        refreshButton.setOnClickListener(this);
        backButton = findViewById(R.id.web_back);       //后退
        backButton.setOnClickListener(this);
        forwardButton = findViewById(R.id.web_front);   //前进
        forwardButton.setOnClickListener(this);
        closeButton = findViewById(R.id.web_close);     //关闭
        closeButton.setOnClickListener(this);

        // Replaces AgentWeb's WebViewClient. The URL bar echoes each navigation, and the default
        // result lets the WebView load the page itself.
        agentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                urlView.setText(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        agentWeb.getWebCreator().getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only at 100% does the bar show the final URL and the arrows update. A button is
                // shown only when history exists in that direction; INVISIBLE keeps its space in
                // the layout.
                if (newProgress == 100) {
                    //显示当前网址
                    urlView.setText(view.getUrl());
                    if (view.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                    }

                    if (view.canGoForward()) {
                        forwardButton.setVisibility(View.VISIBLE);
                    } else {
                        forwardButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.web_close:
                finish();
                break;
            case R.id.web_front:
                agentWeb.getWebCreator().getWebView().goForward();


                break;
            case R.id.web_back:
                // The back arrow's visibility is rechecked right away. The forward arrow waits for
                // the next progress callback to refresh.
                agentWeb.getWebCreator().getWebView().goBack();                         //后退
                if (agentWeb.getWebCreator().getWebView().canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.web_refresh:
                agentWeb.getWebCreator().getWebView().reload();                         //刷新
                break;
            //点击服务列表，结束搜索页
            case R.id.web_list:
                ActivityManager.getInstance().finishActivity(WebSearchActivity.class);
                AppConfig.webFlag = sourceFlag;
                // moveTaskToBack(true) hides the whole task instead of finishing, so this page
                // stays alive behind the scenes.
                moveTaskToBack(true);    //退到后台
                break;
            case R.id.web_quzheng:
                String title = agentWeb.getWebCreator().getWebView().getTitle();
                String url = agentWeb.getWebCreator().getWebView().getUrl();
                WebDetailActivity.start(this, serviceTime, title, url);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the global webFlag so other screens no longer see the marker set by the list
        // action.
        AppConfig.webFlag = 0;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        sourceFlag = 1;
        // Each return to this screen restores sourceFlag to 1 and clears the global backFlag.
        AppConfig.backFlag = 0;
        super.onResume();
    }
}
