/*
 * Shows one checkbox tied to the "is_photo_auto_save" setting under "IP360_user_key": initView
 * reads it, defaulting to true, and every later toggle writes the new value straight back.
 */
package com.nortetor.ip360.activity

import android.widget.CheckBox
import com.dapp.guoli.internetnotaryoffice.R
import com.nortetor.ip360.utils.SpUtils

class PhotoSettingActivity : BaseActivity() {

    override fun initData() {

    }

    override fun initView() {
        val auto = SpUtils[this, "IP360_user_key", "is_photo_auto_save", true] as Boolean
        val cbAuto = findViewById<CheckBox>(R.id.cb_auto)
        cbAuto.isChecked = auto
        // Each change is saved at once, so no separate save step exists.
        cbAuto.setOnCheckedChangeListener { compoundButton, b ->
            SpUtils.put(this@PhotoSettingActivity, "IP360_user_key", "is_photo_auto_save",b)
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_photo_setting
    }

    override fun getTitleText() = "设置"
}
