/*
 * Shows a recording's location and time from intent extras and plays its audio with one button
 * that toggles play and pause. The MediaPlayer is created on the first tap, prepared
 * synchronously, and kept until onDestroy releases it.
 */
package com.nortetor.ip360.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.toast.ToastUtil;

/**
 * Plays the recording at extra "url".
 */
public class RecordDetailActivity extends BaseActivity {
    private MediaPlayer player;
    private Button playButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_detail;
    }

    @Override
    public String getTitleText() {
        return "录音详情";
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.record_detail_location)).setText(getIntent().getStringExtra("fileLocation"));
        ((TextView) findViewById(R.id.record_detail_time)).setText(getIntent().getStringExtra("time"));
        playButton = findViewById(R.id.record_detail_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    private void togglePlay() {
        // The first tap builds the player. If setDataSource or prepare throws, the player is
        // released and the field goes back to null, so the next tap tries again from scratch.
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(getIntent().getStringExtra("url"));
                player.prepare();
            } catch (Exception e) {
                player.release();
                player = null;
                ToastUtil.show(this, "无法播放该录音");
                return;
            }
            // When the audio ends by itself, only the label changes back. The player stays, and
            // start from the completed state plays again from the beginning.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setText("播放");
                }
            });
        }
        if (player.isPlaying()) {
            player.pause();
            playButton.setText("播放");
        } else {
            player.start();
            playButton.setText("暂停");
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a screen closed before any tap, or after a failed prepare.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
