/*
 * Tests screens that talk to the Backend rule's test server. These cover certificates, web
 * snapshot evidence, the consumption centre, the message centre, online payment, call records, the
 * photo list's cloud tab and the tuomin list. Most screens load asynchronously, so checks wait
 * through Until.holds until a condition holds. Server failure is simulated by appending "/gone" to
 * AppConfig.baseUrl, and some tests set it back to server.baseUrl() before going on. Paid actions
 * depend on server.fund having been called first.
 */
package com.nortetor.ip360;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.*;
import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.dao.RecordStore;
import com.nortetor.ip360.kotlin.activity.StartTuominActivity;
import com.nortetor.ip360.kotlin.activity.TuominListActivity;
import com.nortetor.ip360.utils.SpUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.core.event.MessageRefreshEvent;
import app.keep.fragment.RecordFragment;

import static com.nortetor.ip360.Backend.leave;
import static com.nortetor.ip360.Backend.loading;
import static com.nortetor.ip360.Backend.open;
import static org.junit.Assert.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * JUnit applies this rule around each test; its fund and baseUrl methods are used throughout
     * the tests below.
     */
    @Rule
    public final Backend server = new Backend();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    /**
     * Passes either for a plain toast text or for a custom toast view whose android.R.id.message
     * TextView matches, since screens may show either kind.
     */
    private static void toast(String expected) {
        Until.holds("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast())
                || ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && expected.equals(text(ShadowToast.getLatestToast().getView(), android.R.id.message)));
    }

    /**
     * Requires the view to be shown on screen as well as to match, so a hidden view holding stale
     * text does not pass.
     */
    private static void shown(Activity a, int id, String text) {
        Until.holds(text, () -> a.findViewById(id).isShown() && text.equals(text(a.getWindow().getDecorView(), id)));
    }

    /** Waits for a ConfirmDialog showing the message. */
    private static Dialog dialog(String message) {
        Until.holds("dialog " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_message) != null
                    && message.equals(text(d.getWindow().getDecorView(), R.id.dialog_message));
        });
        // Returns the latest dialog once the wait succeeds, which is the matching one unless
        // another dialog opens in between.
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(String message, boolean confirm) {
        dialog(message).findViewById(confirm ? R.id.dialog_confirm : R.id.dialog_cancel).performClick();
    }

    private static String started(Activity a) {
        // The regex strips everything up to the last dot, e.g. ".activity.AccountPayActivity"
        // becomes "AccountPayActivity".
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The texts of the rows' views with the given id (header and footer rows have none). */
    private static List<String> rows(ListView list, int id) {
        // Builds every row fresh through getView with no recycled view, so it reads adapter data
        // whether or not the row is on screen; rows without the id are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Takes the adapter's last item to be the footer TextView; tests click it to load more and
     * read its text to learn the paging state.
     */
    private static TextView footer(ListView list) {
        ListAdapter ad = list.getAdapter();
        return (TextView) ad.getView(ad.getCount() - 1, null, list);
    }

    private static void rowsAre(ListView list, String... titles) {
        Until.holds(Arrays.toString(titles), () -> rows(list, R.id.cloud_item_title).equals(Arrays.asList(titles)));
    }

    private static byte[] fetch(String url) throws Exception {
        // Fetches straight from the server with java.net.URL, since the Robolectric WebView does
        // not download or render the page.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The certificate WebView of the item's CertificationActivity, once its page is loading. */
    private static WebView certificate(int pkValue) {
        // The certificate WebView is the last child of its parent layout; the wait ensures a URL
        // has been loaded before callers read it.
        Activity a = open(CertificationActivity.class, new Intent().putExtra("pkValue", pkValue).putExtra("type", 50001));
        LinearLayout parent = a.findViewById(R.id.mWbCertificationParent);
        WebView web = (WebView) parent.getChildAt(parent.getChildCount() - 1);
        Until.holds("certificate", () -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void certificatePageOfTheItemCallsTheBridgeThatShowsItAndErrorsAreToasted() throws Exception {
        // Items 1001 and 1002 must produce different pages and different images.
        WebView web = certificate(1001), other = certificate(1002);
        String page = new String(fetch(shadowOf(web).getLastLoadedUrl()), UTF_8);
        assertTrue(page, page.contains(">现场照片1<") && page.contains("2024-03-01 09:04:00") && page.contains("50001"));
        assertNotEquals(page, new String(fetch(shadowOf(other).getLastLoadedUrl()), UTF_8));
        // The page must hold an img tag and a call to android.toActivity with a word argument. The
        // image source is resolved against the page URL and must be 360 pixels wide, and the
        // argument is passed to the bridge.
        Matcher image = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page), bridge = Pattern.compile("android\\.toActivity\\(\"(\\w+)\"\\)").matcher(page);
        assertTrue(image.find() && bridge.find());
        byte[] png = fetch(new URL(new URL(shadowOf(web).getLastLoadedUrl()), image.group(1)).toString());
        assertEquals(360, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
        // The other certificate's image lives at its page URL with .html replaced by .jpg, and its
        // bytes must differ from those of item 1001.
        assertFalse(Arrays.equals(png, fetch(shadowOf(other).getLastLoadedUrl().replace(".html", ".jpg"))));
        // The WebView stays invisible until the bridge is called; invoking toActivity on the
        // interface registered as "android" must make it visible.
        assertEquals(View.INVISIBLE, web.getVisibility());
        ((CertificationActivity) shadowOf(web).getJavascriptInterface("android")).toActivity(bridge.group(1));
        Until.holds("certificate shown", () -> web.getVisibility() == View.VISIBLE);
        leave((Activity) web.getContext());
        // A missing item (9999) must toast an error and end the loading state; with a broken base
        // URL the toast text is empty.
        Activity missing = open(CertificationActivity.class, new Intent().putExtra("pkValue", 9999));
        toast("证书不存在");
        assertFalse(loading(missing));
        AppConfig.baseUrl += "/gone";
        open(CertificationActivity.class, new Intent().putExtra("pkValue", 1001));
        toast("");
    }

    @Test
    public void webDetailChecksFieldsAndBalanceThenSnapshotIsListed() {
        WebDetailActivity a = open(WebDetailActivity.class, new Intent());
        // Validation runs in order: name, then URL, then balance. With no funds, confirming the
        // recharge dialog opens AccountPayActivity.
        click(a, R.id.btn_submit);
        toast("请输入证据名称");
        ((EditText) a.findViewById(R.id.et_name)).setText("价格页面");
        click(a, R.id.btn_submit);
        toast("请输入url地址");
        ((EditText) a.findViewById(R.id.et_url)).setText("http://shop.example/p/1");
        click(a, R.id.btn_submit);
        answer("余额不足，请充值！", true);
        assertEquals("AccountPayActivity", started(a));
        server.fund(1000);
        // needRefresh is cleared first, so its true value afterwards proves the successful submit
        // set it.
        AppConfig.needRefresh = false;
        click(a, R.id.btn_submit);
        answer("当前文件保全须支付账户额度，是否确定？", true);
        toast("新建取证成功,请到取证列表中查看");
        assertTrue(a.isFinishing() && AppConfig.needRefresh);
        assertEquals(1, shadowOf(a).getResultCode());
        Activity list = open(PhotoListActivity.class, new Intent().putExtra("flag", 30001));
        click(list, R.id.tab_cloud);
        // The new snapshot must be listed first, above the two web evidence rows already present
        // for type 30001.
        rowsAre(list.findViewById(R.id.fragment_keep_finish_lv), "价格页面", "商品网页取证", "新闻网页取证");
    }

    @Test
    public void snapshotChargeIsCheckedByServerAndErrorAnswersAreToasted() {
        server.fund(1000);
        Intent intent = new Intent().putExtra("title", "页面").putExtra("url", "http://a.example/");
        String pay = "当前文件保全须支付账户额度，是否确定？";
        // x and y both reach the pay dialog before either confirms, so the 1000 funded is checked
        // by the server at confirm time. x succeeds, while y gets the low-balance toast and stays
        // open.
        Activity x = open(WebDetailActivity.class, intent), y = open(WebDetailActivity.class, intent);
        click(x, R.id.btn_submit);
        Dialog dx = dialog(pay);
        click(y, R.id.btn_submit);
        Dialog dy = dialog(pay);
        dx.findViewById(R.id.dialog_confirm).performClick();
        toast("新建取证成功,请到取证列表中查看");
        dy.findViewById(R.id.dialog_confirm).performClick();
        toast("余额不足，请充值");
        assertFalse(y.isFinishing());
        server.fund(1000);
        click(y, R.id.btn_submit);
        Dialog dz = dialog(pay);
        // After funding again, a broken base URL makes the charge fail with the HTTP status in the
        // toast, and the list load afterwards fails too.
        AppConfig.baseUrl += "/gone";
        dz.findViewById(R.id.dialog_confirm).performClick();
        toast("新建取证失败404");
        click(open(PhotoListActivity.class, new Intent()), R.id.tab_cloud);
        toast("数据加载失败请刷新重试");
    }

    @Test
    public void consumptionCenterShowsBalanceSwitchesTabsAndOpensRecharge() {
        // 12340 is displayed as "123.40": the funded value is shown divided by 100.
        server.fund(12340);
        FragmentActivity a = open(ConsumptionCenterActivity.class, new Intent());
        shown(a, R.id.consumption_balance, "123.40");
        ViewPager pager = a.findViewById(R.id.consumptioncenter_viewPager);
        // The RecordFragment's view is located so the test can wait for its empty view after
        // switching to the records page at index 1.
        View records = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecordFragment).findFirst().get().getView();
        click(a, R.id.consumption_consumptionrecord);
        assertEquals(1, pager.getCurrentItem());
        Until.holds("consumption records loaded", () -> records.findViewById(R.id.kong_view).isShown());
        click(a, R.id.consumption_rechargerecord);
        assertEquals(0, pager.getCurrentItem());
        click(a, R.id.consumption_chongzhi);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(AccountPayActivity.class.getName(), pay.getComponent().getClassName());
        Activity recharge = open(AccountPayActivity.class, pay);
        assertEquals("123.40", text(recharge.getWindow().getDecorView(), R.id.pay_balance));
        leave(recharge);
        leave(a);
    }

    @Test
    public void msgCenterAsksToSignInAndLoadsOnceSignedIn() {
        Activity b = open(MsgCenterActivity.class, new Intent());
        // Declining the sign-in prompt finishes the screen; accepting it starts LoginActivity and
        // leaves the list empty until the user signs in.
        answer("您还没有登录,请登录后查看消息", false);
        assertTrue(b.isFinishing());
        leave(b);
        Activity a = open(MsgCenterActivity.class, new Intent());
        answer("您还没有登录,请登录后查看消息", true);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ListView list = a.findViewById(R.id.msgcenter_listview);
        assertTrue(rows(list, R.id.message_title).isEmpty());
        Activity l = open(LoginActivity.class, login);
        click(l, R.id.input_submit);
        // Empty fields are rejected with a toast. After a valid sign-in, the login finishes and
        // the already-open message list loads its first 10 rows without being reopened.
        toast("请输入手机号和密码");
        ((EditText) l.findViewById(R.id.input_first)).setText("13800000000");
        ((EditText) l.findViewById(R.id.input_second)).setText("secret");
        click(l, R.id.input_submit);
        Until.holds("first page after sign-in", () -> l.isFinishing() && rows(list, R.id.message_title).size() == 10);
        leave(l);
        leave(a);
    }

    @Test
    public void msgCenterListsPagesMarksReadOpensDetailAndReloads() {
        // A stored token lets the message centre start signed in and skip the prompt.
        SpUtils.put(RuntimeEnvironment.getApplication(), "IP360_user_key", "token", "t");
        Activity a = open(MsgCenterActivity.class, new Intent());
        ListView list = a.findViewById(R.id.msgcenter_listview);
        List<String> titles = Arrays.asList("证据保全完成", "系统升级通知", "存储空间提醒", "安全提示", "春节服务安排",
                "网页取证完成", "证书生成完成", "录音取证提醒", "取证套餐上线", "账户充值到账");
        Until.holds("messages", () -> rows(list, R.id.message_title).equals(titles));
        // With a broken base URL, load-more must end the loading state, and clicking a row
        // afterwards is expected to show the load-failure toast.
        AppConfig.baseUrl += "/gone";
        footer(list).performClick();
        Until.holds("load-more failed", () -> !loading(a));
        list.performItemClick(null, 1, 1);
        toast("数据加载失败请刷新重试");
        assertFalse(loading(a));
        AppConfig.baseUrl = server.baseUrl();
        footer(list).performClick();
        List<String> all = new ArrayList<>(titles);
        all.addAll(Arrays.asList("实名认证成功", "欢迎使用"));
        // The second page adds two rows, 12 in all; one more load-more turns the footer into the
        // end-of-data text.
        Until.holds("second page", () -> rows(list, R.id.message_title).equals(all));
        footer(list).performClick();
        Until.holds("end of messages", () -> "没有更多数据了".equals(footer(list).getText().toString()));
        // Opening the first message shows its detail inside the same screen and clears its unread
        // mark; the first back closes the detail without finishing the activity.
        list.performItemClick(null, 1, 1);
        shown(a, R.id.line_msgdetail_active_content, "您的证据已完成保全，可在列表中查看证书。");
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.message_unread).getVisibility() == View.VISIBLE);
        a.onBackPressed();
        assertTrue(!a.findViewById(R.id.line_msgdetail).isShown() && !a.isFinishing());
        // A MessageRefreshEvent reloads from the first page, which restores the load-more footer
        // and the first 10 titles. A refresh that fails must still end loading and keep the
        // ListView and adapter counts equal.
        EventBus.getDefault().post(new MessageRefreshEvent());
        Until.holds("reloaded", () -> "查看更多".equals(footer(list).getText().toString()));
        assertEquals(titles, rows(list, R.id.message_title));
        AppConfig.baseUrl += "/gone";
        EventBus.getDefault().post(new MessageRefreshEvent());
        Until.holds("refresh failed", () -> !loading(a));
        assertEquals(list.getAdapter().getCount(), list.getCount());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        leave(a);
    }

    @Test
    public void payOnlineChoosesOneMethodAndPaysOnlyWhenFunded() {
        // A one-item order of 10. Three methods label the confirm button in yuan, while the IPX
        // method shows a count of IPX instead.
        Intent intent = new Intent().putExtra("packageNumber", "P1").putExtra("totleMoney", "10").putExtra("price", "10")
                .putExtra("sum", 1).putExtra("evidenceCode", "50001").putExtra("businessType", "1");
        PayOnlineActivity a = open(PayOnlineActivity.class, intent);
        click(a, R.id.btn_payonline_confirm);
        toast("请选择支付方式");
        int[] layouts = {R.id.payonline_weixin, R.id.payonline_alipay, R.id.payonline_yue, R.id.payonline_ipx};
        int[] boxes = {R.id.payonline_cb_weixin, R.id.payonline_cb_alipay, R.id.payonline_cb_yue, R.id.payonline_cb_ipx};
        String[] texts = {"确认支付 ¥10", "确认支付 ¥10", "确认支付 ¥10", "确认支付 10个IPX"};
        // Clicking each method's layout must check only that method's box and relabel the confirm
        // button.
        for (int i = 0; i < 4; i++) {
            click(a, layouts[i]);
            for (int j = 0; j < 4; j++) assertEquals(i == j, ((CheckBox) a.findViewById(boxes[j])).isChecked());
            assertEquals(texts[i], text(a.getWindow().getDecorView(), R.id.btn_payonline_confirm));
        }
        // lastRequest is cleared so the wait only sees the request sent by this confirm; its
        // prepay id SO1 must come from the server's order.
        WXAPIFactory.lastRequest = null;
        click(a, R.id.payonline_weixin, R.id.btn_payonline_confirm);
        Until.holds("WeChat order", () -> WXAPIFactory.lastRequest != null);
        assertEquals("SO1", ((PayReq) WXAPIFactory.lastRequest).prepayId);
        click(a, R.id.payonline_alipay, R.id.btn_payonline_confirm);
        toast("支付失败");
        // With no funds, both the balance and the IPX method show the failure result panel; back
        // hides that panel before the next attempt.
        for (int method : new int[]{R.id.payonline_yue, R.id.payonline_ipx}) {
            a.onBackPressed();
            assertFalse(a.findViewById(R.id.payresult_rl).isShown());
            click(a, method, R.id.btn_payonline_confirm);
            shown(a, R.id.payresult_tv_stutas, "支付失败");
        }
        server.fund(2000);
        // After funding 2000, each in-app method succeeds on a fresh screen, and the result
        // panel's back button finishes it.
        for (int method : new int[]{R.id.payonline_yue, R.id.payonline_ipx}) {
            PayOnlineActivity b = open(PayOnlineActivity.class, intent);
            click(b, method, R.id.btn_payonline_confirm);
            shown(b, R.id.payresult_tv_stutas, "支付成功");
            click(b, R.id.btn_payresult_back);
            assertTrue(b.isFinishing());
        }
    }

    @Test
    public void callRecordPagesDropsUnkeptShowsEmptyAndReloads() {
        Activity a = open(CallRecordActivity.class, new Intent().putExtra("flag", 50001));
        ListView list = a.findViewById(R.id.fragment_keep_finish_lv);
        // The first page holds 8 titles, newest first; numbers 8 and 3 never appear on either
        // page, which is the dropping the test expects.
        String[] page1 = {"现场照片12", "现场照片11", "现场照片10", "现场照片9", "现场照片7", "现场照片6", "现场照片5", "现场照片4"};
        rowsAre(list, page1);
        AppConfig.baseUrl += "/gone";
        footer(list).performClick();
        toast("数据加载失败请刷新重试");
        assertFalse(loading(a));
        AppConfig.baseUrl = server.baseUrl();
        footer(list).performClick();
        List<String> all = new ArrayList<>(Arrays.asList(page1));
        all.addAll(Arrays.asList("现场照片2", "现场照片1"));
        rowsAre(list, all.toArray(new String[0]));
        footer(list).performClick();
        Until.holds("end", () -> "没有更多数据了".equals(footer(list).getText().toString()));
        assertFalse(a.findViewById(R.id.kong_view).isShown());
        // The reload option on row 1 resets the list to the first page and brings the load-more
        // footer back.
        list.getAdapter().getView(1, null, list).findViewById(R.id.option_reload).performClick();
        rowsAre(list, page1);
        assertEquals("查看更多", footer(list).getText().toString());
        // Flag 50006 has no records, so the screen shows the empty hint.
        Activity empty = open(CallRecordActivity.class, new Intent().putExtra("flag", 50006));
        shown(empty, R.id.kong_view_hint, "正在保全文件为空");
        leave(a);
    }

    @Test
    public void photoListCloudTabPagesWebEvidenceOfItsTypeAndReloads() {
        Activity a = open(PhotoListActivity.class, new Intent().putExtra("flag", 30001));
        click(a, R.id.tab_cloud);
        ListView list = a.findViewById(R.id.fragment_keep_finish_lv);
        rowsAre(list, "商品网页取证", "新闻网页取证");
        AppConfig.baseUrl += "/gone";
        footer(list).performClick();
        toast("数据加载失败请刷新重试");
        AppConfig.baseUrl = server.baseUrl();
        footer(list).performClick();
        Until.holds("end", () -> "没有更多数据了".equals(footer(list).getText().toString()));
        list.getAdapter().getView(1, null, list).findViewById(R.id.option_reload).performClick();
        Until.holds("reloaded", () -> "查看更多".equals(footer(list).getText().toString()));
        rowsAre(list, "商品网页取证", "新闻网页取证");
        Activity video = open(PhotoListActivity.class, new Intent().putExtra("flag", 30002));
        click(video, R.id.tab_cloud);
        rowsAre(video.findViewById(R.id.fragment_keep_finish_lv), "视频网页取证");
        leave(a);
    }

    @Test
    public void tuominListSearchesAddsToBaseAndDownloads() throws Exception {
        // Without storage permission, the screen opens a dialog; confirming it must request
        // READ_EXTERNAL_STORAGE.
        TuominListActivity asking = open(TuominListActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        leave(asking);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TuominListActivity a = open(TuominListActivity.class, new Intent()), b = open(TuominListActivity.class, new Intent());
        rowsAre(a.findViewById(R.id.tuomin_listview), "身份证脱敏件", "合同脱敏件");
        ListView rows = a.findViewById(R.id.tuomin_listview);
        rows.getChildAt(3).performClick();
        rows.getLayoutParams().height = rows.getChildAt(2).getTop() + 1;
        rows.requestLayout();
        Until.holds("one row shown", () -> rows.getLastVisiblePosition() == 2);
        // getChildAt counts only visible children, so list position 2 is at child index 2 minus
        // the first visible position once the list has been shrunk.
        rows.getChildAt(2 - rows.getFirstVisiblePosition()).performClick();
        // Searching in both screens must narrow each of them to the same single row.
        for (TuominListActivity t : Arrays.asList(a, b)) {
            ((EditText) t.findViewById(R.id.et_find_service)).setText("合同");
            ((EditText) t.findViewById(R.id.et_find_service)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            rowsAre(t.findViewById(R.id.tuomin_listview), "合同脱敏件");
        }
        // Add with nothing selected is refused by a toast. After the title's left button, a's add
        // succeeds and finishes with result 1, while the same steps on b are refused with a
        // dialog. A broken base URL gives a failure toast and ends loading.
        click(a, R.id.btn_title_right, R.id.popup_addtobase_add);
        toast("请选择证据");
        click(a, R.id.btn_title_left_text, R.id.popup_addtobase_add);
        answer("1份证据已加入证据库", true);
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        click(b, R.id.btn_title_right, R.id.btn_title_left_text, R.id.popup_addtobase_add);
        answer("所选证据已在证据库中或不存在", true);
        assertFalse(b.isFinishing());
        AppConfig.baseUrl += "/gone";
        click(b, R.id.btn_title_right, R.id.btn_title_left_text, R.id.popup_addtobase_add);
        toast("加入证据库失败");
        assertFalse(loading(b));
        AppConfig.baseUrl = server.baseUrl();

        // Uploading a 3-byte file must put tm.pdf above the existing rows of a newly opened list.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tm.pdf");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Activity start = open(StartTuominActivity.class, new Intent());
        ((EditText) start.findViewById(R.id.input_first)).setText(file.getPath());
        click(start, R.id.input_submit);
        toast("上传成功");
        TuominListActivity c = open(TuominListActivity.class, new Intent());
        rowsAre(c.findViewById(R.id.tuomin_listview), "tm.pdf", "身份证脱敏件");
        ((EditText) c.findViewById(R.id.et_find_service)).setText("tm");
        ((EditText) c.findViewById(R.id.et_find_service)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rowsAre(c.findViewById(R.id.tuomin_listview), "tm.pdf");
        // Clears earlier toasts so the next wait cannot be satisfied by a leftover toast with the
        // same text.
        ShadowToast.reset();
        click(c, R.id.btn_title_right, R.id.popup_addtobase_down);
        toast("请选择证据");
        click(c, R.id.btn_title_left_text, R.id.popup_addtobase_down);
        // The download stores one type 20003 record: file name tm.pdf, a URL ending in /tm.pdf and
        // a certificate named cert followed by digits and .jpg. Downloading again is recognised
        // and adds no second record.
        assertEquals("tm.pdf", RecordStore.getInstance().queryByType(20003).get(0).getFileName());
        assertTrue(RecordStore.getInstance().queryByType(20003).get(0).getFileUrl().endsWith("/tm.pdf"));
        assertTrue(new File(RecordStore.getInstance().queryByType(20003).get(0).getCertificatePath()).getName().matches("cert\\d+\\.jpg"));
        answer("下载中，前往下载列表查看？", true);
        assertEquals("DownLoadListActivity", started(c));
        click(c, R.id.btn_title_right, R.id.btn_title_left_text, R.id.popup_addtobase_down);
        answer("已下载，前往下载列表查看？", false);
        assertEquals(1, RecordStore.getInstance().queryByType(20003).size());
    }
}
