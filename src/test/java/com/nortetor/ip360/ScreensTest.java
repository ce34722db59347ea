/*
 * Robolectric tests for several standalone screens. They cover the auto-save setting of
 * PhotoSettingActivity and a gallery pick that flows from ChoosePicActivity into
 * RoundHeadPicEditActivity. They also cover the PaintActivity board with its colour swatches,
 * clear and submit, and the light checkbox on DemoTest. Results are read through shadows: started
 * intents, result codes, canvas draw records, bitmap origins and log lines.
 */
package com.nortetor.ip360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.*;
import com.nortetor.ip360.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static com.nortetor.ip360.Backend.leave;
import static com.nortetor.ip360.Backend.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void autoSaveStartsOnAndKeepsTheChoice() {
        CheckBox auto = Robolectric.buildActivity(PhotoSettingActivity.class).setup().get().findViewById(R.id.cb_auto);
        assertTrue(auto.isChecked());
        auto.performClick();
        // This is a freshly built activity, so the unchecked state must come from a stored choice
        // and not from the first instance's view.
        auto = Robolectric.buildActivity(PhotoSettingActivity.class).setup().get().findViewById(R.id.cb_auto);
        assertFalse(auto.isChecked());
    }

    @Test
    public void galleryPickOpensTheHeadEditorWithThePicture() throws Exception {
        ChoosePicActivity choose = open(ChoosePicActivity.class, new Intent());
        // Opening the chooser immediately launches an ACTION_PICK intent; the test keeps that
        // intent so it can deliver results for it.
        Intent pick = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(choose.getFilesDir(), "head.png");
        // Writes a real 4x4 PNG so the editor has a decodable file at the resolved path.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://test.gallery/images/1");
        // Maps the content URI to a single row whose DATA column holds the file path; the chooser
        // has to turn the picked URI into this path through a query.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{picture.getPath()}});
        shadowOf(choose.getContentResolver()).setCursor(uri, cursor);
        // A RESULT_OK carrying the URI should start the editor with the resolved path under the
        // extra "path", and should finish the chooser.
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent edit = shadowOf(choose).getNextStartedActivity();
        assertEquals(RoundHeadPicEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(picture.getPath(), edit.getStringExtra("path"));
        assertTrue(choose.isFinishing());
        ImageView shown = Robolectric.buildActivity(RoundHeadPicEditActivity.class, edit).setup().get().findViewById(R.id.picture_view);
        // Robolectric's shadow bitmap records the file it was decoded from, which proves the
        // editor shows the picked picture.
        assertEquals(picture.getPath(), shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath());
        leave(choose);
        // Two more choosers cover the other outcomes: one gets a cancel, the other gets a query
        // with no rows. Both must finish, and the empty cursor must end up closed.
        ChoosePicActivity cancelled = open(ChoosePicActivity.class, new Intent()), empty = open(ChoosePicActivity.class, new Intent());
        shadowOf(cancelled).receiveResult(pick, Activity.RESULT_CANCELED, null);
        RoboCursor none = new RoboCursor();
        none.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        none.setResults(new Object[0][]);
        shadowOf(empty.getContentResolver()).setCursor(uri, none);
        shadowOf(empty).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(cancelled.isFinishing() && empty.isFinishing() && none.isClosed());
        leave(cancelled);
        leave(empty);
    }

    /**
     * The 1x1 size does not matter, because ShadowCanvas records the drawing calls rather than
     * pixels.
     */
    private static ShadowCanvas render(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * downTime, eventTime and metaState are all 0; dispatchTouchEvent routes the event the same
     * way a real touch would be routed.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void paintSwatchesClearAndSubmitTheSignature() throws Exception {
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class).setup().get();
        View board = paint.findViewById(R.id.paintView);
        TextView label = paint.findViewById(R.id.tv_color);
        // A down followed by a move leaves path 0 open while the swatches change, so each colour
        // change must apply to the path being drawn.
        touch(board, MotionEvent.ACTION_DOWN, 10, 10);
        touch(board, MotionEvent.ACTION_MOVE, 50, 60);
        // Each pair holds a swatch view id and the ARGB colour that both the label text and the
        // paint of the first drawn path must take after that swatch is clicked.
        int[][] swatches = {{R.id.iv_color_blue, 0xFF2196F3}, {R.id.iv_color_red, 0xFFF44336}, {R.id.iv_color_black, 0xFF000000}};
        for (int[] swatch : swatches) {
            paint.findViewById(swatch[0]).performClick();
            assertEquals(swatch[1], label.getCurrentTextColor());
            assertEquals(swatch[1], render(board).getDrawnPathPaint(0).getColor());
        }
        touch(board, MotionEvent.ACTION_UP, 70, 60);
        paint.findViewById(R.id.tv_clear).performClick();
        // After clear, the recorded drawing must end with a drawColor of -1, which as an ARGB int
        // is opaque white, followed by an empty path list.
        assertTrue(render(board).getDescription().endsWith("LINE_TO)]draw color -1\nPath []"));
        paint.findViewById(R.id.btn_title_right).performClick();
        // Submitting saves paint.jpg under AppConfig.appDir and finishes the screen with result
        // code 10001, carrying the path in "paintPath".
        String path = AppConfig.appDir + "/paint.jpg";
        assertEquals(10001, shadowOf(paint).getResultCode());
        assertEquals(path, shadowOf(paint).getResultIntent().getStringExtra("paintPath"));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // Combines the first two bytes big-endian; 0xFFD8 is the JPEG start-of-image marker, so
        // the saved file really is a JPEG.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        assertTrue(paint.isFinishing());
    }

    @Test
    public void lightStartsUncheckedAndLogsItsState() {
        CheckBox light = Robolectric.buildActivity(DemoTest.class).setup().get().findViewById(R.id.capture_light);
        assertFalse(light.isChecked());
        light.performClick();
        light.performClick();
        // The two clicks must log "true" and then "false", in that order, under the tag "=======".
        assertEquals("======true", ShadowLog.getLogsForTag("=======").get(0).msg);
        assertEquals("======false", ShadowLog.getLogsForTag("=======").get(1).msg);
    }
}
