// Stand-in for AgentWeb's PreAgentWeb: ready() adds a real WebView to the parent, go(url) loads it.
package com.just.agentweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PreAgentWeb {
    private final AgentWeb.AgentBuilder builder;
    private WebView view;

    PreAgentWeb(AgentWeb.AgentBuilder builder) { this.builder = builder; }

    public PreAgentWeb ready() {
        if (view == null) {
            view = new WebView(builder.activity);
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebViewClient(new WebViewClient());
            builder.parent.addView(view, builder.params);
        }
        return this;
    }

    public AgentWeb go(String url) {
        ready();
        view.loadUrl(url);
        return new AgentWeb(view);
    }
}
