/*
 * Lists the locally kept records of one keep type, merged from two stores, and lets the user
 * select and delete them. initViews queries LocalFileStore and RecordStore, appends the second
 * result to the first and counts the items in upload-related statuses. It then hands the merged
 * list to PhotoAdapter and registers a ContentObserver. On each change while the fragment is
 * resumed, that observer repeats the same queries and recount. The public methods enterEditMode,
 * toggleSelectAll, showPopup and exitEditMode switch selection mode and the bottom popup, and the
 * popup's delete button leads through a confirm dialog to deleteFiles. The host must be a
 * PhotoListActivity, since several calls cast to it.
 */
package app.keep.fragment;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.PhotoListActivity;
import com.nortetor.ip360.utils.FileUtil;
import com.nortetor.ip360.utils.LogUtil;
import com.nortetor.ip360.view.ConfirmDialog;

import app.adapter.PhotoAdapter;
import com.nortetor.ip360.config.AppConfig;
import app.db.LocalFileStore;
import com.nortetor.ip360.dao.RecordStore;
import com.nortetor.ip360.entity.KeepItem;
import com.nortetor.ip360.toast.ToastUtil;

import java.util.List;

public class KeepRecordFragment extends  BaseFragment   implements View.OnClickListener {
    /**
     * Counts LocalFileStore records only, taken before the RecordStore records are merged in;
     * getCount returns it.
     */
    private int count;
    private ListView listView;
    private PhotoAdapter adapter;
    private LinearLayout emptyView;
    private int keepType;
    private List<KeepItem> records;
    private ConfirmDialog confirmDialog;
    private  LayoutInflater inflater;
    private LinearLayout deleteButton;
    private View popupView;
    private PopupWindow popupWindow;
    private View bottomView;
    private PhotoListActivity activity;
    private List<KeepItem> allRecords;
    private PhotoAdapter.SelectionListener selectionListener;
    /**
     * Counts the items with status 1, 2, 3, 32 or 33, and is passed to the adapter alongside the
     * list.
     */
    private int uploadCount;
    /**
     * Set false in onPause and true in onResume; the observer only reloads while it is true.
     */
    private boolean isActive = true;
    private RecordObserver recordObserver;
    @Override
    protected void initArguments() {
        // Kept for initPopup, which inflates the popup content with it.
        inflater=LayoutInflater.from(this.getContext());
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView =  rootView.findViewById(R.id.kong_view);
        listView = rootView.findViewById(R.id.fragment_keep_record_lv);
        bottomView = rootView.findViewById(R.id.btm_view);
        Bundle bundle  = this.getArguments();
        keepType = bundle.getInt("flag");
        // keepType is read from the "flag" argument here rather than in initArguments.
        records = RecordStore.getInstance().queryByType(keepType);

        // LocalFileStore results come first, so its records sit ahead of the RecordStore ones in
        // the merged list. For example, 2 local records and 3 others give count 2 and five rows.
        allRecords = LocalFileStore.getInstance().queryByType(keepType);
        count = allRecords.size();
        // This is judged on the local records alone, so the select button is hidden even when
        // RecordStore returned items.
        if (count == 0) {
            ((PhotoListActivity)(this.getActivity())).setSelectButtonVisibility(View.GONE);
        }
        allRecords.addAll(records);
        if (allRecords.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Counts items with status 1, 2, 3, 32 or 33, as the observer's recount does. Statuses
        // [1, 0, 3] give 2.
        for (int i = 0; i < allRecords.size(); i++) {
            if (allRecords.get(i).getStatus() == 2
                    ||allRecords.get(i).getStatus() == 3
                    ||allRecords.get(i).getStatus() == 1
                    ||allRecords.get(i).getStatus() == 32
                    ||allRecords.get(i).getStatus() == 33) {
                uploadCount++;
            }
        }

        // The adapter keeps this allRecords instance until the observer swaps in a new one through
        // setData.
        adapter = new PhotoAdapter(getContext(), allRecords,keepType, uploadCount);
        listView.setAdapter(adapter);
        // notifyForDescendants is true, so changes under sub-paths of this URI also trigger. The
        // Handler binds to this thread's looper, so onChange runs where the views may be touched.
        // onDestroyView unregisters it.
        recordObserver = new RecordObserver(new Handler());
        this.getContext().getContentResolver().registerContentObserver(Uri.parse("content://" + AppConfig.PACKAGE_NAME + ".MyContentProvider/updownloadlog/up"), true, recordObserver);
        // The activity is cached here for the observer's setRecordCount call. The count passed is
        // the merged total.
        activity= (PhotoListActivity)(this.getActivity());
        activity.setRecordCount(allRecords.size());
        // The selection callback is set but does nothing.
        selectionListener=new PhotoAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position) {

            }
        };
        adapter.setSelectionListener(selectionListener);
        initPopup();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_keep_record;
    }

    /**
     * If every row is already selected, this calls setEditMode(true) instead of selecting all;
     * otherwise it selects all. invalidateViews then redraws the visible rows with the new state.
     */
    public void toggleSelectAll() {
        if (adapter.getSelectedItems().size() == adapter.getCount()) {
            adapter.setEditMode(true);
        } else {
            adapter.setSelectAll(true);
        }
        listView.invalidateViews();
    }

    /**
     * popupWindow is only assigned by showPopup, so showPopup must have run before this is called.
     */
    public void exitEditMode() {
        adapter.setEditMode(false);
        listView.invalidateViews();
        popupWindow.dismiss();
        bottomView.setVisibility(View.GONE);
        ((PhotoListActivity) this.getActivity()).setSelectButtonText("选择");
    }

    public void enterEditMode() {
        adapter.setEditMode(true);
        listView.invalidateViews();
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_delete_do:
                // The selection is logged item by item. With nothing selected only a toast
                // appears; otherwise the delete confirmation opens.
                List<KeepItem> list = adapter.getSelectedItems();
                LogUtil.debug("选择大小===" + list.size());
                for (int i = 0;i < list.size(); i++) {
                    LogUtil.debug(list.get(i).getFilePath());
                }
                if (list.size() == 0) {
                    ToastUtil.show(getContext(), "请选择要删除的文件");
                } else {
                    confirmDelete(list);
                }
                break;
        }
    }


    /**
     * Deletes each item's LocalFileStore row by id and then its file. A failed file deletion is
     * printed and the loop moves on to the next item. The loading indicator spans the whole loop,
     * which runs on the calling thread.
     */
    private void deleteFiles(List<KeepItem> list) {

        //删除本地记录和文件
        showLoading("正在删除");
        for (int i = 0; i < list.size(); i++) {
            LocalFileStore.getInstance().delete(list.get(i).getId());
            try {
                FileUtil.deleteFile(list.get(i).getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideLoading();
    }
    public int getCount() { return count; }

    /**
     * The content is inflated with no parent and its delete button reports to onClick.
     */
    private void initPopup () {
        popupView = inflater.inflate(R.layout.popup_delete, null);
        deleteButton = popupView.findViewById(R.id.popup_delete_do);
        deleteButton.setOnClickListener(this);
    }

    public void showPopup() {
        // Each call makes a new window that is full width and as tall as its content, shown at the
        // bottom of the screen.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        bottomView.setVisibility(View.VISIBLE);
    }

    protected void confirmDelete(final List<KeepItem> items) {
        // The dialog and its confirm listener are built on the first call only and reused
        // afterwards. show is skipped while the dialog is already open.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this.getActivity());
            confirmDialog.setMessage("确定删除选择的文件？");
            confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming deletes the files, then leaves edit mode, which dismisses the
                    // popup and hides the bottom view.
                    deleteFiles(items);
                    exitEditMode();
                }
            });
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // While paused, the observer ignores change notifications; onResume turns it back on.
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initViews, so no notifications reach this fragment after
        // its view is gone.
        getContext().getContentResolver().unregisterContentObserver(recordObserver);
        super.onDestroyView();
    }
    public class RecordObserver extends ContentObserver {
        public RecordObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isActive) {
                records = RecordStore.getInstance().queryByType(keepType);
                allRecords = LocalFileStore.getInstance().queryByType(keepType);
                count = allRecords.size();
                if (count == 0) {
                    ((PhotoListActivity)(getActivity())).setSelectButtonVisibility(View.GONE);
                } else {
                    ((PhotoListActivity)(getActivity())).setSelectButtonVisibility(View.VISIBLE);
                }
                ((PhotoListActivity)(getActivity())).onRecordsChanged();
                allRecords.addAll(records);
                uploadCount = 0;
                for (int i = 0; i < allRecords.size(); i++) {
                    if (allRecords.get(i).getStatus() == 2
                            ||allRecords.get(i).getStatus() == 3
                            ||allRecords.get(i).getStatus() == 1
                            ||allRecords.get(i).getStatus() == 32
                            ||allRecords.get(i).getStatus() == 33) {
                        uploadCount++;
                    }
                }
                activity.setRecordCount(allRecords.size());
                // Hands the new list and count to the adapter; this fragment's adapter reference
                // itself is unchanged.
                adapter.setData(allRecords,uploadCount);
                if (allRecords.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
