/*
 * Robolectric tests of the screens that keep, upload and download evidence files, run against the
 * stub server. The recording and video preview screens are tested for saving, renaming, deleting
 * and uploading a file. The keep list is tested for merging local entries with download records,
 * counting, deleting and refreshing on notifications. The photo detail screen is tested in
 * download mode and in save mode. Each test gets a fresh Backend, a three-byte file written in
 * setUp, and screens opened through Backend.open. Results are read from LocalFileStore,
 * RecordStore, toasts, dialogs and files, with Until.holds for conditions met later.
 */
package com.nortetor.ip360;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.DownLoadListActivity;
import com.nortetor.ip360.activity.LiveRecordPreActivity;
import com.nortetor.ip360.activity.PhotoDetailActivity;
import com.nortetor.ip360.activity.PhotoListActivity;
import com.nortetor.ip360.activity.RecordDetailActivity;
import com.nortetor.ip360.activity.VideoDetailActivity;
import com.nortetor.ip360.activity.VideoPreserved;
import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.dao.RecordStore;
import com.nortetor.ip360.entity.KeepItem;
import com.nortetor.ip360.utils.FileHashUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import app.db.LocalFileStore;
import app.keep.fragment.KeepRecordFragment;

import static com.nortetor.ip360.Backend.leave;
import static com.nortetor.ip360.Backend.loading;
import static com.nortetor.ip360.Backend.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalEvidenceTest {
    /**
     * The keep list registers an observer on this URI, as the last keep-list assertion checks, and
     * the tests watch it for upload notifications.
     */
    private static final Uri UP = Uri.parse("content://" + AppConfig.PACKAGE_NAME + ".MyContentProvider/updownloadlog/up");
    @Rule
    public final Backend server = new Backend();
    private File file;

    @Before
    public void setUp() throws Exception {
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo.wav");
        // Three known bytes let the upload test compare what the server received, and let the
        // video test change one byte to break the hash.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
    }

    private LiveRecordPreActivity record() {
        return open(LiveRecordPreActivity.class, new Intent().putExtra("fileName", "memo.wav").putExtra("filePath", file.getPath())
                .putExtra("fileTime", "00:01").putExtra("date", "2024-03-01"));
    }

    private VideoPreserved video(String hash, int evidenceType) {
        VideoPreserved a = open(VideoPreserved.class, new Intent().putExtra("filePath", file.getPath()).putExtra("title", "clip.mp4")
                .putExtra("time", "00:02").putExtra("date", "2024-03-01").putExtra("hashCode", hash).putExtra("evidenceType", evidenceType));
        // The video screen shows a dialog while it checks the hash, so the helper waits until the
        // latest dialog has closed.
        Until.holds("hash checked", () -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static List<KeepItem> local(int type) {
        return LocalFileStore.getInstance().queryByType(type);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks confirm on the dialog shown last, so it must follow the action that opened that
     * dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    private static boolean[] observe() {
        // An array lets the anonymous observer set a flag the caller reads. The observer watches
        // descendants and has a null handler, so onChange runs on the thread that notifies.
        boolean[] seen = {false};
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(UP, true, new ContentObserver(null) {
            public void onChange(boolean self) {
                seen[0] = true;
            }
        });
        return seen;
    }

    @Test
    public void recordingSavesUnderTheTypedNameWithItsRules() {
        LiveRecordPreActivity a = record();
        // Opening the screen already stores the file under its original name.
        assertEquals("memo.wav", local(50002).get(0).getFileName());
        EditText name = a.findViewById(R.id.tv_filename);
        name.setText("会 议");
        // The field ends up empty, so input containing a space is refused as a whole.
        assertEquals("", name.getText().toString());
        a.findViewById(R.id.btn_title_left_text).performClick();
        assertEquals("文件名称不能为空", ShadowToast.getTextOfLatestToast());
        // An empty name is refused with a toast and the screen stays open.
        assertFalse(a.isFinishing());
        name.setText("会议");
        a.findViewById(R.id.btn_title_left_text).performClick();
        assertTrue(a.isFinishing());
        // Only the base name was typed; the saved entry is renamed and gets the .wav extension
        // added.
        assertEquals("会议.wav", local(50002).get(0).getFileName());
        a = record();
        ((EditText) a.findViewById(R.id.tv_filename)).setText("x.wav");
        a.findViewById(R.id.btn_title_left_text).performClick();
        // A typed name that already ends in .wav is kept as is, without a second extension.
        assertEquals("x.wav", local(50002).get(0).getFileName());
    }

    @Test
    public void recordingDeleteAndBackAskThenDelete() {
        LiveRecordPreActivity a = record();
        a.findViewById(R.id.btn_title_right).performClick();
        // The delete button asks first, and cancelling must leave the entry stored.
        assertEquals("确认删除本次保全证据？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(1, local(50002).size());
        // Back asks the same question; confirming deletes the entry and closes the screen.
        a.onBackPressed();
        confirm();
        assertTrue(a.isFinishing());
        assertTrue(local(50002).isEmpty());
    }

    @Test
    public void recordingPreserveUploadsOrToastsWhenGone() throws Exception {
        // Registered before the screen opens so that no notification is missed.
        boolean[] notified = observe();
        LiveRecordPreActivity a = record();
        a.findViewById(R.id.btn_preserved).performClick();
        // Waits until the entry's status reaches 2, then expects the URI to have been notified.
        Until.holds("uploaded", () -> local(50002).get(0).getStatus() == 2);
        assertTrue(notified[0]);
        int pk = local(50002).get(0).getPkValue();
        // The stub server serves the received file under the entry's pkValue, so matching bytes
        // show that the whole file arrived.
        try (InputStream in = new URL(server.baseUrl() + "/files/" + pk + "/memo.wav").openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // With the file removed, pressing preserve again must give the deleted-file toast.
        file.delete();
        a.findViewById(R.id.btn_preserved).performClick();
        assertEquals("文件已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedRecordingPlaysInItsDetail() {
        LiveRecordPreActivity a = record();
        a.findViewById(R.id.rl_record).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), it.getComponent().getClassName());
        // Robolectric's MediaPlayer plays only sources registered with media info; this one lasts
        // 1000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordDetailActivity d = open(RecordDetailActivity.class, it);
        d.findViewById(R.id.record_detail_play).performClick();
        // After play is pressed, the same button shows the pause label.
        assertEquals("暂停", text(d, R.id.record_detail_play));
    }

    @Test
    public void videoSavesDeletesPreservesAndChecksItsHash() throws Exception {
        // The hash of the current file bytes, so the screen's check passes while the file is
        // unchanged.
        String hash = FileHashUtils.getFileHash(file.getPath());
        VideoPreserved a = video(hash, 0);
        a.findViewById(R.id.rl_video).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), it.getComponent().getClassName());
        // The video detail receives the local path as its url extra.
        assertEquals(file.getPath(), it.getStringExtra("url"));
        a.findViewById(R.id.btn_title_left_text).performClick();
        assertTrue(a.isFinishing());
        assertEquals("clip.mp4", local(50003).get(0).getFileName());
        a = video(hash, 0);
        ((EditText) a.findViewById(R.id.tv_filename)).setText("");
        a.findViewById(R.id.btn_title_left_text).performClick();
        assertEquals("文件名称不能为空", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        confirm();
        assertTrue(a.isFinishing());
        assertEquals(1, local(50003).size());
        boolean[] notified = observe();
        a = video(hash, 0);
        a.findViewById(R.id.btn_preserved).performClick();
        Until.holds("uploaded", () -> local(50003).get(0).getStatus() == 2);
        assertTrue(notified[0]);
        // One changed byte makes the file's hash differ from the one passed in. With evidenceType
        // 1, preserve then reports tampering, and the entry under type 50005 keeps status 0.
        Files.write(file.toPath(), new byte[]{1, 2, 4});
        a = video(hash, 1);
        a.findViewById(R.id.btn_preserved).performClick();
        assertEquals("文件被非法篡改", ShadowToast.getTextOfLatestToast());
        assertEquals(0, local(50005).get(0).getStatus());
        file.delete();
        a.findViewById(R.id.btn_preserved).performClick();
        assertEquals("文件已被删除", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Inserts an entry directly into LocalFileStore and stores the returned id on it, so the keep
     * list can be set up without the screens.
     */
    private static KeepItem saved(int type, int status, String name, String path) {
        KeepItem k = new KeepItem();
        k.setType(type);
        k.setStatus(status);
        k.setFileName(name);
        k.setFilePath(path);
        k.setId(LocalFileStore.getInstance().insert(k));
        return k;
    }

    private static int uploads(PhotoListActivity a) throws Exception {
        // uploadCount is private, so it is read by reflection from the first fragment of the
        // activity.
        java.lang.reflect.Field f = KeepRecordFragment.class.getDeclaredField("uploadCount");
        f.setAccessible(true);
        return f.getInt(a.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void keepListShowsLocalThenDownloadsCountsAndDeletesTheSelected() throws Exception {
        File other = new File(file.getParent(), "b.mp4");
        Files.write(other.toPath(), new byte[]{5});
        // Three entries of type 50003 with statuses 1, 0 and 3, one of them with a quote in its
        // name, plus one entry of type 50002 that this list must leave out.
        saved(50003, 1, "a'1", file.getPath());
        saved(50003, 0, "b", other.getPath());
        saved(50003, 3, "c", null);
        saved(50002, 2, "rec", null);
        RecordStore r = RecordStore.getInstance();
        // Two download records of type 50003, which appear in the same list after the local
        // entries.
        r.insertDownloadRecord("u1", null, 0, "d1", 2, 50003, 7, 0, "1", null, 0, "d1", "1B", null);
        r.insertDownloadRecord("u2", null, 0, "d2", 32, 50003, 8, 0, "1", null, 0, "d2", "1B", null);
        PhotoListActivity a = open(PhotoListActivity.class, new Intent().putExtra("flag", 50003));
        ListView list = a.findViewById(R.id.fragment_keep_record_lv);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.append(((KeepItem) list.getAdapter().getItem(i)).getFileName()).append(',');
        // Both groups are in reverse insertion order, local entries first: c,b,a'1 and then d2,d1.
        assertEquals("c,b,a'1,d2,d1,", names.toString());
        // The tab counts all five rows, local and downloaded.
        assertEquals("本地(5)", text(a, R.id.tab_local));
        assertEquals(View.GONE, a.findViewById(R.id.kong_view).getVisibility());
        // uploadCount is 4 after loading and must still be 4 after a notification on UP.
        assertEquals(4, uploads(a));
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(UP, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, uploads(a));

        a.findViewById(R.id.btn_title_right).performClick();
        // The select button opens a popup; its delete item is looked up once and clicked several
        // times below.
        View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_delete_do);
        delete.performClick();
        // Deleting with nothing selected only shows a toast.
        assertEquals("请选择要删除的文件", ShadowToast.getTextOfLatestToast());
        // Rows 1 and 3 are b and d2 in the order asserted above. Deleting b removes both its entry
        // and its file b.mp4, while a'1's file stays.
        list.getAdapter().getView(1, null, list).performClick();
        list.getAdapter().getView(3, null, list).performClick();
        delete.performClick();
        confirm();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("本地(4)", text(a, R.id.tab_local));
        assertFalse(other.exists());
        assertTrue(file.exists());
        assertEquals(2, local(50003).size());
        assertEquals(1, local(50002).size());
        // After a delete the list leaves selection mode, so the right button shows its select
        // label again and has to be pressed before the next selection.
        assertEquals("选择", text(a, R.id.btn_title_right));
        a.findViewById(R.id.btn_title_right).performClick();
        // Row 0 is c, which was saved without a file path, and deleting it must still work.
        list.getAdapter().getView(0, null, list).performClick();
        delete.performClick();
        confirm();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("本地(3)", text(a, R.id.tab_local));
        assertEquals(1, local(50003).size());
        // Taking the screen through stop and restart must keep its observer: a new entry followed
        // by a notification raises the count to 4.
        Backend.controller(a).pause().stop().restart().start().resume();
        saved(50003, 2, "e", null);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(UP, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("本地(4)", text(a, R.id.tab_local));
        leave(a);
        // Leaving the screen must unregister its observer on UP.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(UP).isEmpty());
    }

    @Test
    public void emptyKeepListRefreshesWhenAnUploadChangesStatus() {
        PhotoListActivity list = open(PhotoListActivity.class, new Intent().putExtra("flag", 50002));
        // With no entries, the empty view shows and the select button is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.kong_view).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btn_title_right).getVisibility());
        // An upload started on a recording screen must reach this already open list, which then
        // shows the new entry.
        record().findViewById(R.id.btn_preserved).performClick();
        Until.holds("refreshed", () -> "本地(1)".equals(text(list, R.id.tab_local)));
        assertEquals(View.GONE, list.findViewById(R.id.kong_view).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_title_right).getVisibility());
    }

    @Test
    public void downloadModeFetchesImageAndCertificateAndListsThem() {
        String b = server.baseUrl();
        // The flag 50006 with url and infoPath makes the screen fetch an image and a certificate
        // from the stub server.
        PhotoDetailActivity a = open(PhotoDetailActivity.class, new Intent().putExtra("flag", 50006).putExtra("pkValue", 1001)
                .putExtra("url", b + "/files/1001/img1.png?sig=10/01").putExtra("infoPath", b + "/certs/cert1001.jpg?sig=10/01").putExtra("authName", "张三"));
        Until.holds("remote image", () -> ((ImageView) a.findViewById(R.id.mPhotoDetailView)).getDrawable() != null);
        assertEquals("存证详情", text(a, R.id.tv_title));
        a.findViewById(R.id.btn_title_right).performClick();
        // The download finishes later, so the test waits until the latest dialog has a confirm
        // button.
        Until.holds("downloaded", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null);
        assertEquals("下载完成，前往下载列表查看？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        File image = new File(AppConfig.FILE_DOWNLOAD_DIR, "img1.png");
        // Image and certificate are saved under the names from their URLs, with the query dropped:
        // img1.png and cert1001.jpg.
        assertTrue(image.length() > 0 && new File(AppConfig.CERT_DOWNLOAD_DIR, "cert1001.jpg").length() > 0);
        // The download is recorded in RecordStore under pkValue 1001, with the saved path and
        // authName.
        KeepItem k = RecordStore.getInstance().findByResourceId(1001);
        assertEquals(image.getPath(), k.getFilePath());
        assertEquals("张三", k.getAuthName());
        // A second download of a file already on disk only shows a toast.
        a.findViewById(R.id.btn_title_right).performClick();
        assertEquals("文件已下载", ShadowToast.getTextOfLatestToast());
        // Confirming the earlier dialog starts the download list, which is then opened from the
        // started intent.
        confirm();
        DownLoadListActivity d = open(DownLoadListActivity.class, shadowOf(a).getNextStartedActivity());
        ListView rows = d.findViewById(R.id.download_list);
        View row = rows.getAdapter().getView(0, null, rows);
        // Each row shows the file name and a status text ending with the downloaded label.
        assertEquals("img1.png", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith("已下载"));
        // Once the file is deleted, the same button downloads it again.
        image.delete();
        a.findViewById(R.id.btn_title_right).performClick();
        Until.holds("downloaded again", image::exists);
        // For pkValue 9 both loading and downloading must fail. The image-load failure toast must
        // show with the loading dialog gone, then the download failure toast, and no x.png may be
        // left behind.
        PhotoDetailActivity bad = open(PhotoDetailActivity.class, new Intent().putExtra("flag", 50006).putExtra("pkValue", 9)
                .putExtra("url", b + "/files/9/x.png?sig=9").putExtra("infoPath", b + "/certs/cert9.jpg?sig=9"));
        Until.holds("image failed", () -> ShadowToast.showedToast("图片加载失败") && !loading(bad));
        bad.findViewById(R.id.btn_title_right).performClick();
        Until.holds("failed", () -> ShadowToast.showedToast("文件下载失败"));
        assertFalse(new File(AppConfig.FILE_DOWNLOAD_DIR, "x.png").exists());
        // Without infoPath only the image is downloaded, and the loading dialog must close.
        PhotoDetailActivity plain = open(PhotoDetailActivity.class, new Intent().putExtra("flag", 50006).putExtra("pkValue", 1002)
                .putExtra("url", b + "/files/1002/img2.png"));
        plain.findViewById(R.id.btn_title_right).performClick();
        Until.holds("plain downloaded", () -> !loading(plain) && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null);
        assertTrue(new File(AppConfig.FILE_DOWNLOAD_DIR, "img2.png").length() > 0);
        // Each opened screen is taken through pause, stop and destroy.
        leave(plain);
        leave(a);
        leave(bad);
    }

    @Test
    public void saveModeShowsTheLocalImageAndCopiesItToTheCameraFolder() throws Exception {
        File png = new File(file.getParent(), "p.png");
        Files.write(png.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // Save mode: url is a local path, save is true, and the location and time extras fill the
        // detail fields.
        PhotoDetailActivity a = open(PhotoDetailActivity.class, new Intent().putExtra("url", png.getPath()).putExtra("save", true)
                .putExtra("fileLocation", "北京市").putExtra("time", "2024-03-01"));
        Until.holds("local image", () -> ((ImageView) a.findViewById(R.id.mPhotoDetailView)).getDrawable() != null);
        assertEquals("北京市", text(a, R.id.mPhotoDetailLocation));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mPhotoDetailTimeParent).getVisibility());
        // The first save press asks for the storage write permission; the test grants it through
        // onRequestPermissionsResult with request code 101.
        a.findViewById(R.id.btn_title_right).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The bytes are kept so the file can be restored after checking that a missing source
        // gives the save-failed toast.
        byte[] image = Files.readAllBytes(png.toPath());
        png.delete();
        a.findViewById(R.id.btn_title_right).performClick();
        Until.holds("save failed", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()) && !loading(a));
        Files.write(png.toPath(), image);
        a.findViewById(R.id.btn_title_right).performClick();
        Until.holds("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save copies the file into DCIM/Camera under the same name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p.png").length() > 0);
        a.findViewById(R.id.btn_title_right).performClick();
        // Saving again with the copy in place gives the already-exists toast.
        assertEquals("文件已存在", ShadowToast.getTextOfLatestToast());
        leave(a);
    }
}
