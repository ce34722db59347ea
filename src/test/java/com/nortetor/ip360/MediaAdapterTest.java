package com.nortetor.ip360;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.kotlin.activity.PhotoViewActivity;
import com.nortetor.ip360.kotlin.entity.FolderEntity;
import com.nortetor.ip360.kotlin.entity.impl.ImageMediaEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import media.adapter.FolderAdapter;
import media.adapter.MediaAdapter;
import media.event.MediaSelectEvent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaAdapterTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecyclerView list = new RecyclerView(host);
    private final List<String> reports = new ArrayList<>();
    private MediaAdapter media;

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private void show(RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
    }

    @Test
    public void folderRowsShowNameSizeAndCheckMarkAndReportClicks() {
        FolderAdapter folders = new FolderAdapter();
        folders.setData(Arrays.asList(new FolderEntity(null, "/sdcard/DCIM/Camera", 12), new FolderEntity(null, "Screenshots", 3)));
        folders.setSelectedPosition(1);
        folders.registerListener((path, position) -> reports.add(path + "@" + position));
        show(folders);
        for (int i = 0; i < 2; i++) {
            View r = row(i);
            reports.add(((TextView) r.findViewById(R.id.item_folder_name)).getText() + " " + ((TextView) r.findViewById(R.id.item_folder_size)).getText()
                    + (r.findViewById(R.id.item_folder_checked).getVisibility() == View.VISIBLE ? " checked" : ""));
        }
        row(0).findViewById(R.id.item_folder_ll).performClick();
        assertEquals("[Camera (12), Screenshots (3) checked, /sdcard/DCIM/Camera@0]", reports.toString());
    }

    private CheckBox box(int position) {
        return row(position).findViewById(R.id.local_video_item_cb);
    }

    private String last() {
        return reports.get(reports.size() - 1);
    }

    @Subscribe
    public void onSelect(MediaSelectEvent event) {
        media.handleSelectEvent(event);
    }

    @Test
    public void mediaSelectionFollowsChecksSelectAllClearAndThePhotoView() {
        media = new MediaAdapter(host);
        media.setMediaList(Arrays.asList(new ImageMediaEntity("/m/a.jpg", null, false),
                new ImageMediaEntity("/m/b.MP4", null, false), new ImageMediaEntity("/m/c.png", null, false)));
        media.setSelectionListener((view, position, paths) -> {
            List<String> sorted = new ArrayList<>(paths);
            Collections.sort(sorted);
            reports.add(position + " " + sorted);
        });
        show(media);
        box(1).performClick();
        assertEquals("1 [/m/b.MP4]", last());
        box(2).performClick();
        box(1).performClick();
        assertEquals("1 [/m/c.png]", last());
        row(2).findViewById(R.id.local_video_item_thumbnail).performClick();
        Intent photo = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        CheckBox pick = viewer.findViewById(R.id.picture_check);
        assertTrue(pick.isChecked());
        EventBus.getDefault().register(this);
        pick.performClick();
        EventBus.getDefault().unregister(this);
        assertEquals("2 []", last());
        assertFalse(box(2).isChecked());
        media.selectAll();
        assertEquals("0 [/m/a.jpg, /m/b.MP4, /m/c.png]", last());
        assertTrue(box(0).isChecked() && box(2).isChecked());
        media.clearSelection();
        assertEquals("0 []", last());
        assertFalse(box(1).isChecked());
    }
}
