/*
 * Backs a ListView of cloud evidence items, binding each row's title, date and formatted size. It
 * keeps two pieces of UI state outside the row views: the set of checked items and the position of
 * the single row whose option panel is open. In select mode, check boxes are visible and a row tap
 * toggles the check. Otherwise a tap opens or closes that row's panel and notifies
 * itemUpdateListener. The panel either starts CertificationActivity or asks reloadListener to
 * reload the row; each listener is skipped when unset.
 */
package com.nortetor.ip360.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.CertificationActivity;
import com.nortetor.ip360.bean.CloudEviItemBean;
import com.nortetor.ip360.listener.ItemUpdateListener;
import com.nortetor.ip360.utils.FileSizeUtil;
import com.umeng.socialize.UMShareListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cloud evidence rows (title, date, size). Tapping a row opens its option panel (certificate,
 * refresh); in select mode it checks the row instead.
 */
public class CloudEvidenceAdapter extends BaseAdapter {
    private final Context context;
    private List<CloudEviItemBean> items;
    /**
     * Checks are kept by item rather than by row view, so a recycled view cannot carry a check
     * over to another item.
     */
    private final Set<CloudEviItemBean> selected = new HashSet<>();
    private boolean selectMode;
    /**
     * -1 means no panel is open. Only one position is held, so opening another row closes the
     * previous one.
     */
    private int openPosition = -1;
    private ReloadListener reloadListener;
    private PageStateListener pageStateListener;
    private ItemUpdateListener itemUpdateListener;

    public interface ReloadListener {
        void onReload(int position);
    }

    public interface PageStateListener {
        void onReset();

        void onPageChanged(int position);
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        TextView title, date, size;
        View option, option1;
    }

    public CloudEvidenceAdapter(Context context, List<CloudEviItemBean> items, int keepType) {
        this.context = context;
        this.items = items;
    }

    public CloudEvidenceAdapter(int productCode, Activity activity, List<CloudEviItemBean> items, int num, int type,
                                int x, int y, UMShareListener shareListener) {
        this(activity, items, productCode);
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void setPageStateListener(PageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
    }

    public void setItemUpdateListener(ItemUpdateListener itemUpdateListener) {
        this.itemUpdateListener = itemUpdateListener;
    }

    /**
     * The new list replaces the old one, but selected and openPosition are left as they were.
     */
    public void refreshData(List<CloudEviItemBean> items, int num, int productCode) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Walks items rather than the set, so the result follows list order and leaves out checked
     * items that are no longer in the list.
     */
    public List<CloudEviItemBean> getSelectedList() {
        List<CloudEviItemBean> list = new ArrayList<>();
        for (CloudEviItemBean item : items) {
            if (selected.contains(item)) list.add(item);
        }
        return list;
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected, even though containsAll of an empty list is
        // true.
        return !items.isEmpty() && selected.containsAll(items);
    }

    public void setAllSelected(boolean all) {
        // Also turns select mode on; passing false clears every check.
        selectMode = true;
        selected.clear();
        if (all) selected.addAll(items);
        notifyDataSetChanged();
    }

    /** Entering or leaving select mode starts with nothing selected. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CloudEviItemBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_evidence, parent, false);
            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.cloud_item_check);
            holder.title = convertView.findViewById(R.id.cloud_item_title);
            holder.date = convertView.findViewById(R.id.cloud_item_date);
            holder.size = convertView.findViewById(R.id.cloud_item_size);
            holder.option = convertView.findViewById(R.id.ll_option);
            holder.option1 = convertView.findViewById(R.id.ll_option1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CloudEviItemBean item = items.get(position);
        holder.title.setText(item.getFileTitle());
        holder.date.setText(item.getFileDate());
        holder.size.setText(FileSizeUtil.formatSize(item.getFileSize()));
        // The old listener is detached first; otherwise setChecked on a recycled view would fire
        // the previous row's listener and add or remove the wrong item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selected.contains(item));
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) selected.add(item);
            else selected.remove(item);
        });
        // Items with linkCount above 1 use the second panel: 2 picks option1, while 1 or 0 picks
        // option. Both panels are hidden first so a recycled view never shows the unused one.
        final View panel = item.getLinkCount() > 1 ? holder.option1 : holder.option;
        holder.option.setVisibility(View.GONE);
        holder.option1.setVisibility(View.GONE);
        panel.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        // Listeners are reattached on every bind so they capture this row's item and position.
        panel.findViewById(R.id.option_certificate).setOnClickListener(v -> context.startActivity(
                new Intent(context, CertificationActivity.class).putExtra("pkValue", item.getPkValue())
                        .putExtra("type", item.getFileType()).putExtra("dataType", item.getDataType())));
        panel.findViewById(R.id.option_reload).setOnClickListener(v -> {
            if (reloadListener != null) reloadListener.onReload(position);
        });
        convertView.setOnClickListener(v -> {
            if (selectMode) {
                // toggle fires the check box listener set above, which updates selected.
                holder.checkBox.toggle();
                return;
            }
            // Tapping the open row sets -1 and closes it; tapping another row moves the single
            // open slot there.
            openPosition = openPosition == position ? -1 : position;
            panel.setVisibility(openPosition == position ? View.VISIBLE : View.GONE);
            // Redraws every row so the previously open row collapses; the setVisibility above only
            // updates this row.
            notifyDataSetChanged();
            if (itemUpdateListener != null) itemUpdateListener.update(position);
        });
        return convertView;
    }
}
