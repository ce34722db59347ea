/*
 * Tests the local media picker under Robolectric. It seeds the MediaStore with files in three
 * folders and opens LocalMediaActivity. It then checks the folder list, the grid for the chosen
 * folder and the selection counter. It also covers the round trip through PhotoViewActivity, where
 * ticking the viewer's checkbox adds that item to the grid's selection. Each lookup of a row first
 * idles the main looper, so assertions see the layout after pending posts have run.
 */
package com.nortetor.ip360;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.kotlin.activity.LocalMediaActivity;
import com.nortetor.ip360.kotlin.activity.PhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.nortetor.ip360.Backend.leave;
import static com.nortetor.ip360.Backend.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    /**
     * Inserts a row into the external Files collection of Robolectric's content resolver, carrying
     * only the relative path and display name; the activity has to find these rows through its own
     * query.
     */
    private static void media(String dir, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private static View row(RecyclerView list, int position) {
        // Idling first runs pending adapter updates and layout passes; without this step,
        // findViewByPosition can return null or a stale row right after a click.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Joins the name, the size and an optional " checked" suffix (added when the check mark is
     * visible), so one string covers three views, e.g. "Camera (3) checked".
     */
    private static String folder(RecyclerView folders, int position) {
        View r = row(folders, position);
        return ((TextView) r.findViewById(R.id.item_folder_name)).getText() + " " + ((TextView) r.findViewById(R.id.item_folder_size)).getText()
                + (r.findViewById(R.id.item_folder_checked).getVisibility() == View.VISIBLE ? " checked" : "");
    }

    private static CheckBox box(RecyclerView grid, int position) {
        return row(grid, position).findViewById(R.id.local_video_item_cb);
    }

    @Test
    public void foldersOpenTheirMediaAndChecksInTheViewerJoinTheSelection() {
        // Camera gets a.jpg, b.jpg and c.mp4, Pictures gets s.png and Music gets song.mp3; only
        // Camera and Pictures are expected in the folder list.
        media("DCIM/Camera/", "a.jpg");
        media("Music/", "song.mp3");
        media("Pictures/", "s.png");
        media("DCIM/Camera/", "b.jpg");
        media("DCIM/Camera/", "c.mp4");
        LocalMediaActivity a = open(LocalMediaActivity.class, new Intent());
        RecyclerView folders = a.findViewById(R.id.media_folders), grid = a.findViewById(R.id.media_grid);
        TextView count = a.findViewById(R.id.media_count);
        // Camera comes first, counting two images and one video as 3; Pictures follows with 1.
        assertEquals("Camera (3) / Pictures (1)", folder(folders, 0) + " / " + folder(folders, 1));
        // Switches to Pictures and checks its only item, so the counter reads 1.
        row(folders, 1).findViewById(R.id.item_folder_ll).performClick();
        box(grid, 0).performClick();
        assertEquals("已选 1", count.getText().toString());
        // Going back to Camera is expected to put the check mark on that row, fill the grid with
        // its 3 items and reset the counter to 0: the Pictures pick does not carry over.
        row(folders, 0).findViewById(R.id.item_folder_ll).performClick();
        assertEquals("Camera (3) checked", folder(folders, 0));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("已选 0", count.getText().toString());
        box(grid, 0).performClick();
        // Tapping the third Camera thumbnail starts the viewer; the test opens it from the
        // captured intent, and the title "3/3" shows it received the position and the total.
        row(grid, 2).findViewById(R.id.local_video_item_thumbnail).performClick();
        PhotoViewActivity viewer = open(PhotoViewActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        CheckBox pick = viewer.findViewById(R.id.picture_check);
        assertFalse(pick.isChecked());
        pick.performClick();
        // After the viewer's box is ticked and the viewer is left, the pick joins the grid
        // selection: the counter reads 2, rows 0 and 2 are checked and row 1 stays clear.
        leave(viewer);
        assertEquals("已选 2", count.getText().toString());
        assertTrue(box(grid, 0).isChecked() && box(grid, 2).isChecked() && !box(grid, 1).isChecked());
        box(grid, 2).performClick();
        assertEquals("已选 1", count.getText().toString());
        // Select-all counts only the 3 items of the current Camera folder, and clear brings both
        // the counter and the boxes back to empty.
        a.findViewById(R.id.media_select_all).performClick();
        assertEquals("已选 3", count.getText().toString());
        assertTrue(box(grid, 1).isChecked());
        a.findViewById(R.id.media_clear).performClick();
        assertEquals("已选 0", count.getText().toString());
        assertFalse(box(grid, 0).isChecked());
        leave(a);
    }
}
