/*
 * Decodes the image file named by the "path" extra and shows it in one ImageView; a file
 * BitmapFactory cannot decode leaves the view empty.
 */
package com.nortetor.ip360.activity;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dapp.guoli.internetnotaryoffice.R;

/**
 * Shows the picture file at the intent's "path".
 */
public class RoundHeadPicEditActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture;
    }

    @Override
    public String getTitleText() {
        return "头像";
    }

    @Override
    public void initView() {
        ((ImageView) findViewById(R.id.picture_view)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
