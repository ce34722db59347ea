// Stand-in for AgentWeb: the chain with(activity).setAgentWebParent(parent, params).useDefaultIndicator()
// .createAgentWeb() gives a PreAgentWeb; ready() adds a real WebView to the parent, go(url) loads it;
// getWebCreator().getWebView() is that WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    private final WebView view;

    AgentWeb(WebView view) { this.view = view; }

    public static AgentBuilder with(Activity activity) { return new AgentBuilder(activity); }

    public WebCreator getWebCreator() { return new WebCreator(); }

    public class WebCreator {
        public WebView getWebView() { return view; }
    }

    public static class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams params;

        AgentBuilder(Activity activity) { this.activity = activity; }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return new IndicatorBuilder(this);
        }
    }

    public static class IndicatorBuilder {
        private final AgentBuilder builder;

        IndicatorBuilder(AgentBuilder builder) { this.builder = builder; }

        /**
         * Adds no progress indicator, unlike AgentWeb, whose default indicator is a progress bar
         * shown above the page while it loads.
         */
        public CommonBuilder useDefaultIndicator() { return new CommonBuilder(builder); }
    }

    public static class CommonBuilder {
        private final AgentBuilder builder;

        CommonBuilder(AgentBuilder builder) { this.builder = builder; }

        public PreAgentWeb createAgentWeb() { return new PreAgentWeb(builder); }
    }
}
