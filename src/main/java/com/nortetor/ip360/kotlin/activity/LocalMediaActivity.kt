/*
 * Groups every image and video path from one MediaStore query by directory and drives two lists
 * from that map: tapping a folder row loads its media into the grid and drops any selection.
 * initView reads the map that initData fills, so initData has to run first. The activity stays
 * registered on the EventBus from initData until onDestroy, so checkbox changes made in
 * PhotoViewActivity reach the grid's adapter.
 */
package com.nortetor.ip360.kotlin.activity

import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dapp.guoli.internetnotaryoffice.R
import com.nortetor.ip360.activity.BaseActivity
import com.nortetor.ip360.kotlin.entity.FolderEntity
import com.nortetor.ip360.kotlin.entity.impl.ImageMediaEntity
import media.adapter.FolderAdapter
import media.adapter.MediaAdapter
import media.event.MediaSelectEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The device's images and videos from MediaStore: their folders in FolderAdapter, the tapped folder's
 * media in MediaAdapter with select all, clear and the number selected. A check in PhotoViewActivity
 * arrives as a MediaSelectEvent.
 */
class LocalMediaActivity : BaseActivity() {
    /**
     * Keys are directory paths in first-seen order; a list is created only together with its first
     * entry, so none is empty.
     */
    private val folders = LinkedHashMap<String, MutableList<ImageMediaEntity>>()
    private val folderAdapter = FolderAdapter()
    private lateinit var mediaAdapter: MediaAdapter

    override fun getLayoutId(): Int = R.layout.activity_local_media

    override fun getTitleText(): String = "本地媒体"

    override fun initData() {
        val type = MediaStore.MediaColumns.MIME_TYPE
        // Only the DATA column is read, for rows whose MIME type starts with image/ or video/; a
        // null cursor skips the loop, and use closes the cursor.
        contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns.DATA),
            "$type LIKE ? OR $type LIKE ?", arrayOf("image/%", "video/%"), null)?.use {
            while (it.moveToNext()) {
                val path = it.getString(0) ?: continue
                // E.g. /sdcard/DCIM/Camera/a.jpg goes under /sdcard/DCIM/Camera, with the same
                // path used as its thumbnail.
                folders.getOrPut(path.substringBeforeLast('/')) { ArrayList() }.add(ImageMediaEntity(path, path))
            }
        }
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        val count = findViewById<TextView>(R.id.media_count)
        mediaAdapter = MediaAdapter(this)
        mediaAdapter.setMediaList(emptyList())
        mediaAdapter.selectionListener = object : MediaAdapter.MediaSelectionListener {
            override fun onSelectionChanged(view: View?, position: Int, selectedPaths: List<String>) {
                count.text = "已选 ${selectedPaths.size}"
            }
        }
        // The cover is the folder's first media in query order; media[0] always exists because no
        // list is empty.
        folderAdapter.setData(folders.map { (dir, media) -> FolderEntity(media[0].path, dir, media.size) })
        folderAdapter.registerListener(object : FolderAdapter.FolderClickListener {
            override fun onFolderClick(path: String, position: Int) {
                folderAdapter.selectedPosition = position
                folderAdapter.notifyDataSetChanged()
                // getValue throws for an unknown key, so the clicked path must be a dirPath taken
                // from this map.
                mediaAdapter.setMediaList(folders.getValue(path))
                // Selections are kept by position, so they belong to one folder; this also redraws the grid.
                mediaAdapter.clearSelection()
            }
        })
        findViewById<RecyclerView>(R.id.media_folders).apply {
            layoutManager = LinearLayoutManager(this@LocalMediaActivity)
            adapter = folderAdapter
        }
        findViewById<RecyclerView>(R.id.media_grid).apply {
            layoutManager = GridLayoutManager(this@LocalMediaActivity, 4)
            adapter = mediaAdapter
        }
        findViewById<View>(R.id.media_select_all).setOnClickListener { mediaAdapter.selectAll() }
        findViewById<View>(R.id.media_clear).setOnClickListener { mediaAdapter.clearSelection() }
    }

    @Subscribe
    fun onMediaSelect(event: MediaSelectEvent) {
        // Plain @Subscribe delivers on the posting thread, here the UI thread of the checkbox
        // listener.
        mediaAdapter.handleSelectEvent(event)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
