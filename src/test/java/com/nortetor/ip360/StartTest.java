/*
 * Robolectric tests that start the app's screens on the JVM. The first drives the launcher's list
 * to open the painting screen and checks that screen's title. The second creates each listed
 * screen from the intent extras it reads, then checks that it shows a title bar and has not
 * finished itself. A Backend JUnit rule wraps both tests.
 */
package com.nortetor.ip360;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.CertificationActivity;
import com.nortetor.ip360.activity.ChargeRulerActivity;
import com.nortetor.ip360.activity.ChoosePicActivity;
import com.nortetor.ip360.activity.ConsumptionCenterActivity;
import com.nortetor.ip360.activity.DemoTest;
import com.nortetor.ip360.activity.DocumentDetailActivity;
import com.nortetor.ip360.activity.LauncherActivity;
import com.nortetor.ip360.activity.LiveRecordPreActivity;
import com.nortetor.ip360.activity.MsgCenterActivity;
import com.nortetor.ip360.activity.PaintActivity;
import com.nortetor.ip360.activity.PayOnlineActivity;
import com.nortetor.ip360.activity.PhotoDetailActivity;
import com.nortetor.ip360.activity.PhotoSettingActivity;
import com.nortetor.ip360.activity.UserAgreementActivity;
import com.nortetor.ip360.activity.VideoPreserved;
import com.nortetor.ip360.activity.WebActivity;
import com.nortetor.ip360.activity.WebDetailActivity;
import com.nortetor.ip360.kotlin.activity.TuominListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Backend server = new Backend();

    @Test
    public void launcherListsScreensAndOpensTheTappedOne() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The list is reached as the first child of the content frame rather than by id, so this
        // cast depends on the launcher putting its ListView first.
        ListView list = (ListView) ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // There is one row per SCREENS entry, and row 0 must read "MsgCenterActivity", so SCREENS
        // has to start with that class.
        assertEquals(LauncherActivity.SCREENS.length, list.getAdapter().getCount());
        assertEquals("MsgCenterActivity", list.getAdapter().getItem(0));
        // The row is looked up instead of hard-coded, so reordering SCREENS keeps the test valid;
        // if PaintActivity were removed, indexOf would give -1.
        int position = java.util.Arrays.asList(LauncherActivity.SCREENS).indexOf(PaintActivity.class);
        list.performItemClick(null, position, position);
        // Robolectric records startActivity instead of running it, so the intent is read back here
        // and then used to build the paint screen by hand.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), started.getComponent().getClassName());
        Activity paint = Robolectric.buildActivity(PaintActivity.class, started).setup().get();
        assertEquals("绘制签名", ((TextView) paint.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void everyFirstCommitScreenOpensWithItsExtras() throws Exception {
        // A real file in the app's files directory gives the recording, video and photo screens a
        // path that exists; the test never reads its three bytes.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo.wav");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Intent record = new Intent().putExtra("fileName", "memo.wav").putExtra("filePath", file.getPath())
                .putExtra("fileTime", "00:01").putExtra("date", "2024-03-01");
        Intent video = new Intent().putExtra("filePath", file.getPath()).putExtra("title", "clip.mp4")
                .putExtra("time", "00:02").putExtra("date", "2024-03-01");
        Intent pay = new Intent().putExtra("evidenceCode", "50001").putExtra("totleMoney", "10")
                .putExtra("price", "10").putExtra("sum", 1);
        // Each row pairs an activity class with the intent it is started from, and the extra keys
        // must match what that screen reads.
        Object[][] screens = {
                {CertificationActivity.class, new Intent().putExtra("pkValue", 1001)},
                {ChargeRulerActivity.class, new Intent()},
                {ConsumptionCenterActivity.class, new Intent()},
                {DocumentDetailActivity.class, new Intent().putExtra("url", "doc.pdf")},
                {LiveRecordPreActivity.class, record},
                {MsgCenterActivity.class, new Intent()},
                {PaintActivity.class, new Intent()},
                {PayOnlineActivity.class, pay},
                {PhotoDetailActivity.class, new Intent().putExtra("url", file.getPath())},
                {PhotoSettingActivity.class, new Intent()},
                {UserAgreementActivity.class, new Intent()},
                {VideoPreserved.class, video},
                {WebActivity.class, new Intent().putExtra("url", "http://127.0.0.1/")},
                {WebDetailActivity.class, new Intent()},
                {TuominListActivity.class, new Intent()},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            // setClass fills in the component on the same Intent object, so the screen receives an
            // intent aimed at itself.
            Intent intent = ((Intent) screen[1]).setClass(RuntimeEnvironment.getApplication(), type);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling the paused main looper runs work posted during creation, so a screen that
            // finishes itself in a posted step is caught by the asserts below.
            shadowOf(Looper.getMainLooper()).idle();
            // The simple class name is the assertion message, which tells which row failed.
            assertNotNull(type.getSimpleName(), activity.findViewById(R.id.tv_title));
            assertTrue(type.getSimpleName(), !activity.isFinishing());
        }
        // These two screens are checked outside the loop because their checks differ: DemoTest
        // must have a capture_light view, and ChoosePicActivity must launch an ACTION_PICK intent
        // for a result as soon as it opens.
        Activity demo = Robolectric.buildActivity(DemoTest.class).setup().get();
        assertNotNull(demo.findViewById(R.id.capture_light));
        Activity choose = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
        assertEquals(Intent.ACTION_PICK, shadowOf(choose).getNextStartedActivityForResult().intent.getAction());
    }
}
