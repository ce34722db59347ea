/*
 * Shows a paged list of cloud evidence items for the keep type passed in the "flag" argument,
 * inside a pull-to-refresh list. initViews builds the adapter over the shared cloudItems list and
 * fetches page 1. Pull-to-refresh and the adapter's reload callback clear the list and fetch page
 * 1 again, while load-more fetches the next page. Every fetch goes through loadCloudData, whose
 * callback ends the list's refresh and load states, drops items with status 0, appends the rest to
 * cloudItems and redraws. The hosting activity must be a CallRecordActivity, since each load and
 * refresh casts to it.
 */
package app.keep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.CallRecordActivity;
import com.nortetor.ip360.bean.CloudEviItemBean;
import com.nortetor.ip360.bean.CloudEvidenceBean;
import com.nortetor.ip360.utils.BeanUtil;
import com.nortetor.ip360.view.RefreshListView;

import com.nortetor.ip360.adapter.CloudEvidenceAdapter;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.toast.ToastUtil;

import cz.msebera.android.httpclient.Header;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudKeepFinishFragment extends BaseFragment implements  RefreshListView.OnLoadListener,
        RefreshListView.OnRefreshListener{
    private TextView  emptyHint;
    private LinearLayout emptyView;
    private int keepType;
    private RefreshListView refreshListView;
    private CloudEvidenceAdapter adapter;
    private List<CloudEviItemBean> cloudItems;
    private CloudEvidenceBean evidenceBean;
    /**
     * Holds the last page requested: refresh and reload reset it to 1, load-more raises it, and a
     * failed request lowers it again.
     */
    private int pageIndex =1;
    private CloudEvidenceAdapter.ReloadListener reloadListener;
    @Override
    protected void initArguments() {
        Bundle bundle  = this.getArguments();
        // keepType and cloudItems are set here and used by initViews and by every request, so
        // initArguments has to run first.
        keepType = bundle.getInt("flag");
        cloudItems = new ArrayList<>();
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView =  rootView.findViewById(R.id.kong_view);
        emptyHint  =  rootView.findViewById(R.id.kong_view_hint);
        emptyHint.setText("正在保全文件为空");
        refreshListView=rootView.findViewById(R.id.fragment_keep_finish_lv);
        refreshListView.setOnRefreshListener( this);
        refreshListView.setOnLoadListener( this);
        refreshListView.setOnLoad(true);
        refreshListView.setOnRefresh(true);
        // The adapter holds this same cloudItems instance, so later addAll and clear calls change
        // what it shows once notifyDataSetChanged runs.
        adapter = new CloudEvidenceAdapter(getActivity(),cloudItems,keepType);
        refreshListView.setAdapter(adapter);
        // The first fetch asks for page 1 with evidence type 2, and keepType goes in as the
        // evidence utility argument.
        loadCloudData(1, 2, keepType);
        // Does the same reset and reload as onRefresh; the position passed in is not used.
        reloadListener =new CloudEvidenceAdapter.ReloadListener(){
            @Override
            public void onReload(int position) {
                cloudItems.clear();
                pageIndex =1;
                loadCloudData(pageIndex, 2, keepType);
                ((CallRecordActivity) getActivity()).onListRefresh();
            }
        };
        adapter.setReloadListener(reloadListener);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_keep_finish;
    }


    @Override
    public void onDestroyView() {
        if (refreshListView.isRefreshing()) {
            refreshListView.finishRefresh();
        }
        if (refreshListView.isLoading()) {
            refreshListView.finishLoad();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // The list is emptied at once, but the adapter is only told after the page-1 response
        // succeeds.
        cloudItems.clear();
        pageIndex =1;
        loadCloudData(pageIndex, 2, keepType);
        ((CallRecordActivity) getActivity()).onListRefresh();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so pageIndex is the last page asked for; a failed request
        // sets it back. Page 3 follows pages 1 and 2.
        pageIndex++;
        loadCloudData(pageIndex, 2, keepType);
    }

    private void loadCloudData(final int page, int evidenceType, int evidenceUtility) {
        ((CallRecordActivity) getActivity()).showLoading("正在加载...");
        String timeline = "";
        int queryType = 1;
        // Asks for ten items per page.
        ApiClient.getInstance().getCloudEvidenceList(timeline,evidenceType,evidenceUtility,2,page,10,queryType, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failed page is asked for again by the next load-more.
                pageIndex = page - 1;
                refreshListView.finishRefresh();
                refreshListView.finishLoad();
                hideLoading();
                ToastUtil.show(getActivity(),"数据加载失败请刷新重试");
            }

            @Override
            public void onSuccess(int statusCode, String body, BaseResponse data) {
                // Page 1 ends the refresh and resets the footer to its load-start text, so a list
                // earlier marked as having no more data can page again.
                if (page == 1) {
                    refreshListView.finishRefresh();
                    refreshListView.setLoadStart("查看更多");
                    refreshListView.finishLoad();
                }else {
                    refreshListView.finishLoad();
                }
                hideLoading();
                evidenceBean = (CloudEvidenceBean) data;
                List<CloudEviItemBean> pageItems =new ArrayList<>();
                // When no bean came back, a retry toast appears only if the HTTP status was 200,
                // and the list is left unchanged.
                if (BeanUtil.isNull(evidenceBean)) {
                    if (statusCode == 200) {
                        ToastUtil.show(getActivity(),"数据加载失败请刷新重试");
                    }
                }else {
                    if (evidenceBean.getCode() == 200) {
                        pageItems = evidenceBean.getDatas();
                        // The size check runs before filtering, so a page whose items are all
                        // status 0 still counts as non-empty and paging goes on. For example, ten
                        // items with three at status 0 append seven.
                        if (pageItems.size() > 0) {
                            for (Iterator<CloudEviItemBean> iter = pageItems.iterator(); iter.hasNext();) {
                                CloudEviItemBean item = iter.next();
                                if (item.getStatus() == 0) {//过滤状态为0的数据
                                    iter.remove();
                                }
                            }
                            cloudItems.addAll(pageItems);
                        } else {
                            // An empty page marks the footer as complete, and it stays that way
                            // until a page-1 success resets it.
                            refreshListView.setLoadComplete("没有更多数据了");
                        }
                        // The empty view follows the whole accumulated list, not just this page.
                        if (cloudItems.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtil.show(getActivity(),evidenceBean.getMessage());
                    }
                }
                ((CallRecordActivity) getActivity()).onListLoaded(keepType);
            }
        });

    }

}
