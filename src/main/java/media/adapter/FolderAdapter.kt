/*
 * Shows media folders in a RecyclerView, each row with a cover image, folder name, item count and
 * a check mark on selectedPosition. setData and registerListener must run before layout, since
 * data and listener are lateinit and are read in getItemCount and on click. A row click only
 * reports dirPath and position; the adapter never changes selectedPosition itself, so the caller
 * sets it and refreshes.
 */
package media.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dapp.guoli.internetnotaryoffice.R
import com.nortetor.ip360.kotlin.entity.FolderEntity

/**
 * 描述：目录加载adapter
 */
class FolderAdapter : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {


    lateinit var context: Context
    lateinit var listener: FolderClickListener
    private lateinit var data: List<FolderEntity>
    /**
     * -1 matches no position, so no row shows the check mark.
     */
    var selectedPosition:Int = -1   //  当前选中项的位置

    class FolderViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        context = parent.context
        val holder = FolderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_folders, parent, false)
        )

        return holder
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val thumbnail = holder.itemView.findViewById<ImageView>(R.id.item_folder_image)
        val folderName = holder.itemView.findViewById<TextView>(R.id.item_folder_name)
        val folderLl = holder.itemView.findViewById<LinearLayout>(R.id.item_folder_ll)
        val folderSize = holder.itemView.findViewById<TextView>(R.id.item_folder_size)
        val folderChecked = holder.itemView.findViewById<ImageView>(R.id.item_folder_checked)

        Glide.with(context).asBitmap()
            .load(data[position].firstImagePath)
            .placeholder(R.drawable.ic_launcher)
            .thumbnail(0.2f)
            .into(thumbnail)

        // Text after the last slash: /sdcard/DCIM/Camera becomes Camera; with no slash,
        // lastIndexOf is -1, so the whole path is shown.
        folderName.text = data[position].dirPath.substring(data[position].dirPath.lastIndexOf("/") + 1)
        folderSize.text = "(${data[position].size})"
        folderLl.setOnClickListener {
            listener.onFolderClick(data[position].dirPath, position)
        }
        if (selectedPosition == position) {
            folderChecked.visibility = View.VISIBLE
        } else {
            // Both branches are needed because recycled rows keep the visibility set for their
            // previous position.
            folderChecked.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Does not notify the adapter; the caller must refresh after replacing the list.
     */
    fun setData(data: List<FolderEntity>) {
        this.data = data
    }

    fun registerListener(folderClickListener: FolderClickListener) {
        listener = folderClickListener
    }

    interface FolderClickListener {
        fun onFolderClick(path: String, position: Int)
    }
}
