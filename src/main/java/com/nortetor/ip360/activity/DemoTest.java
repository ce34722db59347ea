/*
 * Minimal screen that loads the capture layout and logs the state of its light check box, which
 * starts unchecked, each time the user toggles it.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dapp.guoli.internetnotaryoffice.R;

public class DemoTest extends Activity{

	private CheckBox captureLightBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		captureLightBox = findViewById(R.id.capture_light);
		captureLightBox.setChecked(false);
		captureLightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the box itself, which at this point already equals the isChecked argument.
				Log.i("=======","======"+ captureLightBox.isChecked());
			}
		});
	}
}
