/*
 * Plays the video at the "url" extra in a VideoView with a standard MediaController for seeking
 * and pausing, and requests playback as soon as the views are built.
 */
package com.nortetor.ip360.activity;

import android.widget.MediaController;
import android.widget.VideoView;

import com.dapp.guoli.internetnotaryoffice.R;

/**
 * Plays the video at extra "url".
 */
public class VideoDetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    public String getTitleText() {
        return "视频详情";
    }

    @Override
    public void initView() {
        VideoView videoView = findViewById(R.id.video_detail_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        // Calling start right after setVideoPath is allowed; VideoView begins playing once the
        // source is prepared.
        videoView.start();
    }
}
