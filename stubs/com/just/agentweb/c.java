// Stand-in for AgentWeb (obfuscated com.just.agentweb.c): the chain r(activity).H(parent, params).a().a()
// gives a c.f_2; b() adds a real WebView to the parent, a(url) loads it; m().a() is that WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class c {
    private final WebView view;

    private c(WebView view) { this.view = view; }

    public static Builder r(Activity activity) { return new Builder(activity); }

    public Creator m() { return new Creator(); }

    public class Creator {
        public WebView a() { return view; }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;

        Builder(Activity activity) { this.activity = activity; }

        public Builder H(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public Indicator a() { return new Indicator(this); }
    }

    public static class Indicator {
        private final Builder builder;

        Indicator(Builder builder) { this.builder = builder; }

        public f_2 a() { return new f_2(builder); }
    }

    public static class f_2 {
        private final Builder builder;
        private WebView view;

        f_2(Builder builder) { this.builder = builder; }

        public f_2 b() {
            if (view == null) {
                view = new WebView(builder.activity);
                view.getSettings().setJavaScriptEnabled(true);
                view.setWebViewClient(new WebViewClient());
                builder.parent.addView(view, builder.params);
            }
            return this;
        }

        public c a(String url) {
            b();
            view.loadUrl(url);
            return new c(view);
        }
    }
}
