/*
 * Robolectric tests of the web-backed screens. Each test opens an activity through Backend.open,
 * takes its WebView, and checks the URLs the ShadowWebView recorded as loaded. To act as the page
 * would, the tests call the installed WebViewClient or WebChromeClient directly, and they simulate
 * navigation by pushing entries onto the shadow's history. The last test follows the search screen
 * into the browser screen and presses each toolbar button.
 */
package com.nortetor.ip360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.nortetor.ip360.Backend.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The id may name the WebView itself or a container whose first child is the WebView; both
     * cases are accepted, so callers need not know which layout a screen uses.
     */
    private static WebView web(Activity activity, int id) {
        View view = activity.findViewById(id);
        return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(0));
    }

    @Test
    public void documentOpensInTheOfficeViewerAndLinksStayInPlace() {
        WebView view = web(open(DocumentDetailActivity.class, new Intent().putExtra("url", "http://h/a.docx")), R.id.webview);
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http%3A%2F%2Fh%2Fa.docx", shadowOf(view).getLastLoadedUrl());
        // A return of true means the client handled the link itself, and the next assert shows it
        // loaded the link in the same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://h/b"));
        assertEquals("http://h/b", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void chargeRulesLoadFallBackOnErrorTakeFlagTwoUrlAndShowNoNetworkOffline() {
        WebView view = web(open(ChargeRulerActivity.class, new Intent()), R.id.webview);
        String rules = "https://www.service.example/mobile/activities/billingRules.html";
        assertEquals(rules, shadowOf(view).getLastLoadedUrl());
        // This simulates a failed host lookup on the rules page (WebViewClient.ERROR_HOST_LOOKUP
        // is -2), after which the screen must switch to the bundled asset page.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", rules);
        assertEquals("file:///android_asset/default.html", shadowOf(view).getLastLoadedUrl());
        // With flag 2 the screen loads the "url" extra instead of the fixed rules page.
        Intent flagTwo = new Intent().putExtra("flag", 2).putExtra("url", "http://h/rules");
        assertEquals("http://h/rules", shadowOf(web(open(ChargeRulerActivity.class, flagTwo), R.id.webview)).getLastLoadedUrl());
        // Clearing the active network makes the connectivity check fail for screens opened
        // afterwards; the earlier view is used only to reach the ConnectivityManager.
        shadowOf((ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = open(ChargeRulerActivity.class, new Intent());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.nonet_view).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void userAgreementTakesTitleAndUrlAndBackWalksTheHistory() {
        Activity privacy = open(UserAgreementActivity.class, new Intent().putExtra("title", "隐私政策").putExtra("agreementUrl", "http://h/p"));
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://h/p", shadowOf(web(privacy, R.id.mWebViewParent)).getLastLoadedUrl());
        Activity plain = open(UserAgreementActivity.class, new Intent());
        ShadowWebView view = shadowOf(web(plain, R.id.mWebViewParent));
        assertEquals("https://agreement.example/mobile/activities/ServiceAgreement.html", view.getLastLoadedUrl());
        // ShadowWebView does not add loadUrl calls to its history, so entries are pushed by hand
        // to give goBack something to walk through.
        view.pushEntryToHistory("http://h/1");
        view.getWebViewClient().shouldOverrideUrlLoading(web(plain, R.id.mWebViewParent), "http://h/2");
        assertEquals("http://h/2", view.getLastLoadedUrl());
        view.pushEntryToHistory("http://h/2");
        // The first back press steps from h/2 to h/1 and keeps the screen open; the second, with
        // nothing left to go back to, finishes the activity.
        plain.onBackPressed();
        assertEquals("http://h/1", web(plain, R.id.mWebViewParent).getUrl());
        assertFalse(plain.isFinishing());
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }

    @Test
    public void searchOpensTheBrowserWhoseButtonsDriveThePage() {
        WebSearchActivity search = open(WebSearchActivity.class, new Intent());
        // With the input empty, submitting only shows a toast and starts nothing.
        search.findViewById(R.id.input_submit).performClick();
        assertEquals("请输入网址或关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.input_first)).setText(" news ");
        search.findViewById(R.id.input_submit).performClick();
        WebActivity browser = open(WebActivity.class, shadowOf(search).getNextStartedActivity());
        WebView page = web(browser, R.id.ll_webView);
        EditText bar = browser.findViewById(R.id.web_tv_url);
        assertEquals("news", bar.getText().toString());
        assertEquals("news", shadowOf(page).getLastLoadedUrl());
        InputMethodManager ime = (InputMethodManager) browser.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Until is used here instead of a single assert: it checks for the soft keyboard
        // repeatedly, draining the main looper between checks, for up to 10 seconds.
        Until.holds("keyboard shown", () -> shadowOf(ime).isSoftInputVisible());
        bar.setText("http://h/1");
        // The search action on the address bar loads whatever text is in the bar.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://h/1", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("http://h/1");
        shadowOf(page).pushEntryToHistory("http://h/2");
        // Progress 100 marks the page as loaded; the bar then shows the current history URL, h/2,
        // and the back button appears because there is an earlier entry.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("http://h/2", bar.getText().toString());
        View back = browser.findViewById(R.id.web_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        browser.findViewById(R.id.web_refresh).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        back.performClick();
        assertEquals("http://h/1", page.getUrl());
        // After going back to h/1 there is nothing earlier in the history, so the back button is
        // hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, back.getVisibility());
        browser.findViewById(R.id.web_front).performClick();
        // Forward returns to h/2, so the evidence button passes that URL and the page title to
        // WebDetailActivity.
        browser.findViewById(R.id.web_quzheng).performClick();
        Intent detail = shadowOf(browser).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(page.getTitle(), detail.getStringExtra("title"));
        assertEquals("http://h/2", detail.getStringExtra("url"));
        browser.findViewById(R.id.web_list).performClick();
        // The list button finishes the search screen and moves the browser's task to the back.
        assertTrue(search.isFinishing() && shadowOf(browser).isTaskMovedToBack());
        browser.findViewById(R.id.web_close).performClick();
        assertTrue(browser.isFinishing());
    }
}
