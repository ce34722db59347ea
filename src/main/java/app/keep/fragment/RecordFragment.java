package app.keep.fragment;

import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;

/**
 * Consumption records; ConsumptionCenterActivity calls loadRecords when its tab is first shown.
 */
public class RecordFragment extends BalanceFragment {
    @Override
    protected void loadFirstPage() {
    }

    @Override
    protected void request(int page, int size, ApiCallback callback) {
        ApiClient.getInstance().getConsumptionRecords(page, size, callback);
    }
}
