/*
 * Inflates the web-detail layout and looks up its three text fields, two clear icons and submit
 * button once, exposing them as final fields. Callers use inflate, then pass getRoot to
 * setContentView; the private constructor means the views come only from that layout.
 */
package com.nortetor.ip360.activity.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dapp.guoli.internetnotaryoffice.R;

/** View binding over res/layout/activity_web_detail.xml. */
public final class WebDetailBinding {

    private final View root;
    public final EditText etName;
    public final ImageView ivClearName;
    public final EditText etUrl;
    public final ImageView ivClearUrl;
    public final EditText etDesc;
    public final Button btnSubmit;

    private WebDetailBinding(View root) {
        this.root = root;
        etName = root.findViewById(R.id.et_name);
        ivClearName = root.findViewById(R.id.iv_clear_name);
        etUrl = root.findViewById(R.id.et_url);
        ivClearUrl = root.findViewById(R.id.iv_clear_url);
        etDesc = root.findViewById(R.id.et_desc);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public static WebDetailBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root comes back detached, and its layout_
        // attributes are not turned into params until it is placed.
        return new WebDetailBinding(inflater.inflate(R.layout.activity_web_detail, null, false));
    }

    public View getRoot() {
        return root;
    }
}
