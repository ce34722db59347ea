/*
 * Lists recharge records in a ListView fed by an inline adapter over JSONObjects. initViews builds
 * the adapter and calls loadFirstPage, which asks for page 1 with 10 rows. loadRecords shows a
 * loading dialog and sends the request through the overridable request method. On a valid reply it
 * replaces the list for page 1, extends it for other pages, and toggles the empty view. Subclasses
 * override request to change the source and loadFirstPage to change the first load.
 */
package app.keep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.toast.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recharge records (RecordFragment: consumption records), page 1 loaded when the view is created.
 */
public class BalanceFragment extends BaseFragment {
    /**
     * Shared by the fragment and its adapter. Only the success callback changes it, and it always
     * calls notifyDataSetChanged afterwards.
     */
    private final List<JSONObject> records = new ArrayList<>();
    private BaseAdapter adapter;
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_records;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView = root.findViewById(R.id.kong_view);
        ((TextView) root.findViewById(R.id.kong_view_hint)).setText("暂无记录");
        adapter = new BaseAdapter() {
            public int getCount() { return records.size(); }
            public Object getItem(int position) { return records.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
                JSONObject record = records.get(position);
                ((TextView) view.findViewById(R.id.record_title)).setText(record.getString("title"));
                ((TextView) view.findViewById(R.id.record_amount)).setText(String.format(Locale.CHINA, "%.2f元", record.getLongValue("amount") / 100.0));
                ((TextView) view.findViewById(R.id.record_time)).setText(record.getString("createTime"));
                return view;
            }
        };
        ((ListView) root.findViewById(R.id.records_list)).setAdapter(adapter);
        loadFirstPage();
    }

    protected void loadFirstPage() {
        loadRecords(1, 10);
    }

    protected void request(int page, int size, ApiCallback callback) {
        ApiClient.getInstance().getRechargeRecords(page, size, callback);
    }

    public void loadRecords(final int page, int size) {
        showLoading("正在加载");
        request(page, size, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String body, BaseResponse response) {
                hideLoading();
                // The response must have code 200 and its data must parse to an object whose own
                // code is also 200. Otherwise the server's message is toasted, or a generic text
                // when the response is null, and the list is left unchanged.
                JSONObject data = response != null && response.getCode() == 200 ? JSON.parseObject(response.getData()) : null;
                if (data == null || data.getIntValue("code") != 200) {
                    ToastUtil.show(getActivity(), response == null ? "数据加载失败请刷新重试" : response.getMessage());
                    return;
                }
                // Only page 1 clears the list, so later pages append; a page 1 request that fails
                // keeps the old rows on screen.
                if (page == 1) records.clear();
                JSONArray datas = data.getJSONArray("datas");
                // A missing datas array adds nothing; on page 1 that leaves the list empty, and
                // the next line shows the empty view.
                for (int i = 0; datas != null && i < datas.size(); i++) records.add(datas.getJSONObject(i));
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                hideLoading();
                ToastUtil.show(getActivity(), "数据加载失败请刷新重试");
            }
        });
    }
}
