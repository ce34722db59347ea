/*
 * Opens the system gallery as soon as it is created. When the user picks an image, it resolves the
 * image's content URI to a file path through the media store's data column. It then starts
 * RoundHeadPicEditActivity with that path under the extra path, and the screen finishes in every
 * case.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dapp.guoli.internetnotaryoffice.R;

public class ChoosePicActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the pick started in onCreate; a result without data is handled
		// like a cancel.
		if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// An empty cursor, or one without the data column, gives no path.
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			Intent intent = new Intent(ChoosePicActivity.this, RoundHeadPicEditActivity.class);
			intent.putExtra("path", picturePath);
			startActivity(intent);
		}
		// A cancelled pick also closes this screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_title);
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);// 打开系统相册
	}
}
