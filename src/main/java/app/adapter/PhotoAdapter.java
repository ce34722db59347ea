/*
 * Backs a list of KeepItem records, keeping a set of selected row positions and a list of the
 * selected items built from it. Each mutator (setData, setEditMode, setSelectAll, and a row tap in
 * edit mode) changes the position set and then calls the overridden notifyDataSetChanged. That
 * method rebuilds selectedItems from the positions before the list redraws. getView binds each row
 * and its click listener. Outside edit mode, a tap starts a detail screen chosen by the item's
 * type and passes it the file path, location and date as extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.PhotoDetailActivity;
import com.nortetor.ip360.activity.RecordDetailActivity;
import com.nortetor.ip360.activity.VideoDetailActivity;
import com.nortetor.ip360.entity.KeepItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local records: name, date and upload status. In edit mode a tap toggles the row's checkbox,
 * otherwise it opens the file.
 */
public class PhotoAdapter extends BaseAdapter {
    private final Context context;
    private List<KeepItem> items;
    /**
     * Selection is held by row position, not by item, so it only matches the right rows while
     * items keeps its order. setData clears it whenever the list is replaced.
     */
    private final Set<Integer> selected = new HashSet<>();
    /**
     * Filled only by notifyDataSetChanged and kept in list order, not in tap order: tapping row 3
     * and then row 0 yields item 0 followed by item 3.
     */
    private final List<KeepItem> selectedItems = new ArrayList<>();
    private boolean editMode;
    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(int position);
    }

    /**
     * The list is kept by reference, not copied. The adapter starts with edit mode off and nothing
     * selected.
     */
    public PhotoAdapter(Context context, List<KeepItem> items, int keepType, int uploadCount) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list and drops every selected position, so positions picked in the old list
     * cannot select rows of the new one.
     */
    public void setData(List<KeepItem> items, int uploadCount) {
        this.items = items;
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Entering or leaving edit mode clears the selection. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selected.clear();
        notifyDataSetChanged();
    }

    /** Selecting all also shows the checkboxes. */
    public void setSelectAll(boolean all) {
        // Clearing first means setSelectAll(false) empties the selection but, unlike
        // setEditMode(false), leaves edit mode as it was.
        selected.clear();
        if (all) {
            editMode = true;
            // With 4 items this selects positions 0, 1, 2 and 3.
            for (int i = 0; i < items.size(); i++) {
                selected.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /** One list for the adapter's life, brought up to date with every change of the selection. */
    public List<KeepItem> getSelectedItems() {
        return selectedItems;
    }

    /** Every change of items or selection ends here. */
    @Override
    public void notifyDataSetChanged() {
        // Scans every position of the current list, so a selected position past the end is never
        // turned into an item. selectedItems is rebuilt before the tap handler calls its listener,
        // so the listener already sees it up to date.
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            if (selected.contains(i)) {
                selectedItems.add(items.get(i));
            }
        }
        super.notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KeepItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is reused when the list supplies one. Every field, the checkbox and the
        // click listener are set again on each call, so nothing from the row's earlier position
        // survives.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_photo_record, parent, false);
        }
        final KeepItem item = items.get(position);
        ((TextView) view.findViewById(R.id.item_photo_name)).setText(item.getFileName());
        ((TextView) view.findViewById(R.id.item_photo_date)).setText(item.getDate());
        ((TextView) view.findViewById(R.id.item_photo_status)).setText(statusText(item.getStatus()));
        CheckBox checkBox = view.findViewById(R.id.item_photo_check);
        // Visibility and checked state are both reset here because a recycled view may still show
        // another position's box.
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selected.contains(position));
        // A new listener is attached on each bind and captures this position and item. Edit mode
        // is checked at tap time, so one listener serves both modes.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Set.remove returns false when the position was not selected, so this single
                    // call unselects a selected row and otherwise falls through to select it.
                    if (!selected.remove(position)) {
                        selected.add(position);
                    }
                    // Runs before the listener so that getSelectedItems already reflects this tap
                    // when onSelectionChanged is called.
                    notifyDataSetChanged();
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(position);
                    }
                } else if (item.getFilePath() != null) {
                    open(item);
                }
            }
        });
        return view;
    }

    private static String statusText(int status) {
        // Statuses 1, 2 and 3 each get their own label; 0 and every other value fall to the
        // default label.
        switch (status) {
            case 1:
                return "保全中";
            case 2:
                return "已保全";
            case 3:
                return "保全失败";
            default:
                return "未保全";
        }
    }

    private void open(KeepItem item) {
        Class<?> screen;
        // Type 50002 opens RecordDetailActivity, and 50003 or 50005 open VideoDetailActivity.
        // Every other type, including ones not listed, opens PhotoDetailActivity.
        if (item.getType() == 50002) {
            screen = RecordDetailActivity.class;
        } else if (item.getType() == 50003 || item.getType() == 50005) {
            screen = VideoDetailActivity.class;
        } else {
            screen = PhotoDetailActivity.class;
        }
        Intent intent = new Intent(context, screen);
        // The detail screen receives three string extras keyed url, fileLocation and time.
        intent.putExtra("url", item.getFilePath());
        intent.putExtra("fileLocation", item.getLocation());
        intent.putExtra("time", item.getDate());
        context.startActivity(intent);
    }
}
