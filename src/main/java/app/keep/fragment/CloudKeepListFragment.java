/*
 * Shows a paged list of web evidence items inside a pull-to-refresh list, and picks the request's
 * data type from keepType: 30001 asks with 2, 30002 with 1, and any other keepType never loads.
 * Page 1 is fetched when the view is created, on pull-to-refresh and from the adapter's reload
 * callback, and the last two first clear the shared cloudItems list. Load-more raises pageIndex
 * and fetches again. loadPage's callback parses the response's data JSON string into items, drops
 * those with status 0, appends the rest and redraws. The callback also tells the hosting activity,
 * which must be a PhotoListActivity, that a page has loaded.
 */
package app.keep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.activity.PhotoListActivity;
import com.nortetor.ip360.bean.CloudEviItemBean;
import com.nortetor.ip360.bean.CloudEvidenceBean;
import com.nortetor.ip360.modle.WebEvidenceModle;
import com.nortetor.ip360.utils.BeanUtil;
import com.nortetor.ip360.utils.DimenUtil;
import com.nortetor.ip360.utils.StringUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CloudKeepListFragment extends BaseFragment implements  RefreshListView.OnLoadListener,
        RefreshListView.OnRefreshListener{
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
        refreshListView=rootView.findViewById(R.id.fragment_keep_finish_lv);
        refreshListView.setOnRefreshListener( this);
        refreshListView.setOnLoadListener( this);
        refreshListView.setOnLoad(true);
        refreshListView.setOnRefresh(true);
        // Adds 100 dp, converted to pixels, as padding on the list's footer view.
        refreshListView.setFooterViewPadding(DimenUtil.dp2px(100));
        adapter = new CloudEvidenceAdapter(getActivity(),cloudItems,keepType);
        refreshListView.setAdapter(adapter);
        // Only keepType 30001 and 30002 trigger a fetch, and each maps to its own data type.
        if (keepType== 30001) {
            loadPage(1, 2);

        }else if (keepType== 30002) {
            loadPage(1, 1);

        }
        reloadListener =new CloudEvidenceAdapter.ReloadListener(){
            @Override
            public void onReload(int position) {
                // Only position 1 notifies the activity. For either known keepType the list then
                // reloads from page 1.
                if (position == 1) {
                    ((PhotoListActivity) getActivity()).onItemReload(position);
                }
                if (keepType== 30001) {
                    cloudItems.clear();
                    pageIndex =1;
                    loadPage(pageIndex, 2);
                }else if (keepType== 30002) {
                    cloudItems.clear();
                    pageIndex =1;
                    loadPage(pageIndex, 1);
                }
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
        // The list is cleared before the type check, so with any other keepType it is emptied and
        // nothing is fetched.
        cloudItems.clear();
        pageIndex =1;
        if (keepType== 30001) {
            loadPage(pageIndex, 2);
            ((PhotoListActivity) getActivity()).onListRefresh();
        }else if (keepType== 30002) {
            loadPage(pageIndex, 1);
            ((PhotoListActivity) getActivity()).onListRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so pageIndex is the last page asked for; a failed request
        // sets it back.
        pageIndex++;
        if (keepType== 30001) {
            loadPage(pageIndex, 2);
        }else if (keepType== 30002) {
            loadPage(pageIndex, 1);
        }

    }

    /**
     * page is kept for the callback, which uses it to tell a first-page load from a later one and
     * to roll pageIndex back on failure. The request itself is sent with the pageIndex field.
     */
    private void loadPage(final int page, int dataType) {
        ((PhotoListActivity) getActivity()).showLoading("正在加载...");
        String fid ="";
        // The current time in milliseconds goes out as the first request argument.
        long tt = System.currentTimeMillis();
        int queryType = 3;
        int queryDataType = 2;
        int pagesize = 10;
        // Asks for ten items per page with query type 3 and query data type 2.
        ApiClient.getInstance().getWebEvidenceList(tt,fid,queryType,dataType,queryDataType,pageIndex,pagesize, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, the list's refresh and load states end, the failed page is asked for
                // again by the next load-more, the loading indicator is hidden and a retry toast is
                // shown.
                pageIndex = page - 1;
                refreshListView.finishRefresh();
                refreshListView.finishLoad();
                hideLoading();
                ToastUtil.show(getActivity(),"数据加载失败请刷新重试");
            }

            @Override
            public void onSuccess(int statusCode, String body, BaseResponse data) {
                hideLoading();

                // Page 1 ends the refresh and resets the footer to its load-start text, so a list
                // earlier marked as having no more data can page again.
                if (page == 1) {
                    refreshListView.finishRefresh();
                    refreshListView.setLoadStart("查看更多");
                    refreshListView.finishLoad();
                }else {
                    refreshListView.finishLoad();
                }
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
                        // data is a JSON string. If it lacks a "datas" key, getString throws, the
                        // exception is caught, and pageItems stays empty, which ends paging.
                        String datas = evidenceBean.getData();
                        try {
                            // The data string is read twice. org.json reads it first, only to test
                            // that "datas" is non-empty. Then fastjson parses the whole string
                            // into WebEvidenceModle, whose getDatas supplies the items.
                            JSONObject dataObject = new JSONObject(datas);
                            String itemDatas= dataObject.getString("datas");
                            // An empty "datas" value leaves pageItems as the empty list, which
                            // marks the footer complete further down.
                            if (!StringUtil.isEmpty(itemDatas)) {
                                WebEvidenceModle temp = JSON.parseObject(datas, WebEvidenceModle.class);
                                pageItems = temp.getDatas();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The size check runs before filtering, so a page whose items are all
                        // status 0 still counts as non-empty and paging goes on. For example, ten
                        // items with four at status 0 append six.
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
                ((PhotoListActivity) getActivity()).onListLoaded(keepType);
            }
        });
    }
}
