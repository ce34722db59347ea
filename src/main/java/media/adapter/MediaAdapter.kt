/*
 * Shows local media thumbnails with checkboxes and tracks which ones are selected. Selection lives
 * in two maps keyed by adapter position: selectedStates for checkbox state and selectedPaths for
 * the chosen paths. The checkbox handler, selectAll, clearSelection and handleSelectEvent all
 * update both maps, then pass a new list of the selected paths to selectionListener. Tapping a
 * thumbnail hands pathList and selectedStates to CollectionUtils and opens PhotoViewActivity with
 * only the position as an extra. setMediaList replaces the items but leaves both maps as they
 * were.
 */
package media.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dapp.guoli.internetnotaryoffice.R
import com.nortetor.ip360.kotlin.activity.PhotoViewActivity
import com.nortetor.ip360.kotlin.entity.impl.ImageMediaEntity
import com.nortetor.ip360.utils.BeanUtil
import com.nortetor.ip360.utils.CollectionUtils
import media.event.MediaSelectEvent

class MediaAdapter(private val context: Context) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {
    var selectionListener: MediaSelectionListener? = null

    /**
     * Only ever holds true; the presence of a key is what marks a position as checked.
     */
    private val selectedStates = HashMap<Int, Boolean>()
    /**
     * Every media path, in list order.
     */
    private val pathList: ArrayList<String> = ArrayList()
    private val selectedPaths = HashMap<Int, String>()

    private var mediaList: List<ImageMediaEntity>? = null
    private var parentContext: Context? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        parentContext = parent.context
        return MediaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_local_video_layout, parent, false))
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val itemThumbnail = holder.itemView.findViewById<ImageView>(R.id.local_video_item_thumbnail)
        val itemCheckBox: CheckBox = holder.itemView.findViewById(R.id.local_video_item_cb)



        // Remove the previous listener to avoid unexpected behavior
        itemCheckBox.setOnCheckedChangeListener(null)
        // With the listener removed, restoring the state of a recycled row does not fire the
        // selection handler.
        itemCheckBox.isChecked = selectedStates.containsKey(position)

        // Set click listeners
        itemThumbnail.setOnClickListener {
            CollectionUtils.setPathList(pathList)
            CollectionUtils.setSelectedStates(selectedStates)
            // Handle item click
            var fileSuffix:String? = null
            mediaList?.let {
                // The suffix keeps the dot and is lowercased, so a/b.MP4 gives .mp4; with no dot,
                // lastIndexOf returns -1, which is coerced to 0, so the whole path is used.
                fileSuffix = it[position].path?.substring(it[position].path?.lastIndexOf(".")?.coerceAtLeast(0)?:0)?.lowercase()
            }
            if (BeanUtil.isVideoSuffix(fileSuffix)){    // 视频
                context.startActivity(Intent(context, PhotoViewActivity::class.java).putExtra("position",position))
            }else{  // 图片
                context.startActivity(Intent(context, PhotoViewActivity::class.java).putExtra("position",position))

            }
        }

        itemCheckBox.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                // Unchecking removes the position from both maps but leaves the entity's
                // isSelected as it is; a null path is stored as an empty string.
                selectedStates[position] = true
                mediaList?.get(position)?.isSelected = true
                selectedPaths[position] = mediaList?.get(position)?.path ?: ""
            } else {
                selectedStates.remove(position)
                selectedPaths.remove(position)
            }

            // Notify listener
            selectionListener?.onSelectionChanged(holder.itemView, position, ArrayList(selectedPaths.values))
        }

        // Load thumbnail
        parentContext?.let { ctx ->
            val thumbnailPath = mediaList?.get(position)?.thumbnailPath
            // Uses the context captured in onCreateViewHolder; thumbnail(0.2f) first shows a copy
            // at a fifth of the size while the full image loads.
            Glide.with(ctx)
                .asBitmap()
                .load(thumbnailPath)
                .placeholder(R.drawable.dynamic_graybg)
                .thumbnail(0.2f)
                .into(itemThumbnail)
        }
    }

    class MediaViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Zero until setMediaList is called.
     */
    override fun getItemCount() = mediaList?.size ?: 0

    fun setMediaList(mediaEntities: List<ImageMediaEntity>) {
        // Clear the path list
        pathList.clear()
        // Update the media list

        mediaList = mediaEntities

        // A null path becomes an empty string, so indices in pathList stay aligned with
        // mediaList.
        for (i in mediaEntities.indices) {
            mediaList?.get(i)?.isSelected ?: false
            pathList.add(mediaList?.get(i)?.path?:"")
        }
    }

    fun selectAll() {
        // Throws if setMediaList has not been called yet.
        mediaList!!.forEachIndexed { index, entity ->
            selectedStates[index] = true
            selectedPaths[index] = entity.path
        }
        // The reported list follows HashMap iteration order, not necessarily list order; the
        // callback gets a null view and position 0 here.
        selectionListener?.onSelectionChanged(null, 0, ArrayList(selectedPaths.values))
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedStates.clear()
        selectedPaths.clear()
        selectionListener?.onSelectionChanged(null, 0, ArrayList(selectedPaths.values))
        notifyDataSetChanged()
    }

    fun handleSelectEvent(event: MediaSelectEvent) {
        // Must be a valid index into the media list, since get is called with it.
        val position = event.position
        // Mirrors the checkbox handler for selections made outside this list, then rebinds every
        // row so the checkboxes show the new state.
        if (event.isChecked) {
            selectedStates[position] = true
            mediaList?.get(position)?.isSelected = true
            selectedPaths[position] = mediaList?.get(position)?.path ?: ""
        } else {
            selectedStates.remove(position)
            selectedPaths.remove(position)
        }
        // Notify listener
        selectionListener?.onSelectionChanged(null, position, ArrayList(selectedPaths.values))
        // Update UI
        notifyDataSetChanged()
    }

    interface MediaSelectionListener {
        fun onSelectionChanged(view: View?, position: Int, selectedPaths: List<String>)
    }

}
