/*
 * Shows RecordStore's records as two-line rows through a SimpleAdapter, rebuilt from scratch in
 * each onResume, with an empty view when there are none. initView only looks up the list and the
 * empty view; all data work happens on resume.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.dao.RecordStore;
import com.nortetor.ip360.entity.KeepItem;
import com.nortetor.ip360.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecordStore's download records: name, then download time and whether the file is on disk.
 */
public class DownLoadListActivity extends BaseActivity {
    private ListView listView;
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_list;
    }

    @Override
    public String getTitleText() {
        return "下载列表";
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.download_list);
        emptyView = findViewById(R.id.kong_view);
    }

    // Reloaded on every resume, since downloads finish in the background.
    @Override
    protected void onResume() {
        super.onResume();
        List<Map<String, String>> rows = new ArrayList<>();
        for (KeepItem item : RecordStore.getInstance().queryAll()) {
            Map<String, String> row = new HashMap<>();
            // PhotoDetailActivity's records carry no name: the downloaded file's name stands in.
            row.put("name", item.getFileName() != null || item.getFilePath() == null ? item.getFileName()
                    : new File(item.getFilePath()).getName());
            // Whether a download is done is judged by FileUtil.exists on the stored path at the
            // moment the list is built.
            boolean done = FileUtil.exists(item.getFilePath());
            // A stored download time is followed by two spaces and then the status label; with no
            // time, only the label appears.
            row.put("info", (item.getDownloadTime() == null ? "" : item.getDownloadTime() + "  ")
                    + (done ? "已下载" : "下载中"));
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
