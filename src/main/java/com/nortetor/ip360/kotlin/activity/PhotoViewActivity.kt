/*
 * Shows one media file from the shared CollectionUtils path list with a checkbox, so the list and
 * selection map must be stored there before this screen starts.
 */
package com.nortetor.ip360.kotlin.activity

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dapp.guoli.internetnotaryoffice.R
import com.nortetor.ip360.activity.BaseActivity
import com.nortetor.ip360.utils.CollectionUtils
import media.event.MediaSelectEvent
import org.greenrobot.eventbus.EventBus

/**
 * Shows the media at the intent's "position" of CollectionUtils' path list; its checkbox posts a
 * MediaSelectEvent for that position.
 */
class PhotoViewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_picture

    override fun initView() {
        val position = intent.getIntExtra("position", 0)
        val paths = CollectionUtils.getPathList()
        // One-based title: position 2 of 10 paths shows "3/10".
        setTitleText("${position + 1}/${paths.size}")
        // getOrNull hands Glide null instead of throwing when the position is out of range.
        Glide.with(this).load(paths.getOrNull(position)).into(findViewById<ImageView>(R.id.picture_view))
        val checkBox = findViewById<CheckBox>(R.id.picture_check)
        checkBox.visibility = View.VISIBLE
        // Any entry for this position counts as checked, whatever its Boolean; the listener is
        // attached afterwards, so this initial state posts no event.
        checkBox.isChecked = CollectionUtils.getSelectedStates().containsKey(position)
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            EventBus.getDefault().post(MediaSelectEvent(position, isChecked))
        }
    }
}
