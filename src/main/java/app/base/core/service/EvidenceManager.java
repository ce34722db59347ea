/*
 * Remembers one KeepItem, stores it in the LocalFileStore singleton through saveItem or
 * updateItem, and uploads it. upload first writes the caller's status. On the reply it writes
 * status 2 with the server's pkValue, or status 3 keeping the old pkValue. upload reads the
 * remembered item, so saveItem or updateItem must have been called first.
 */
package app.base.core.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortetor.ip360.entity.KeepItem;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;

import app.db.LocalFileStore;
import cz.msebera.android.httpclient.Header;

/**
 * Keeps one screen's evidence in LocalFileStore and uploads it. Status: 1 uploading (the callers'
 * value), 2 uploaded, 3 upload failed.
 */
public class EvidenceManager {
    private static final int STATUS_UPLOADED = 2;
    private static final int STATUS_FAILED = 3;

    /**
     * Set by saveItem or updateItem; isSaved, getItemId, deleteItem and upload all act on it.
     */
    private KeepItem item;

    /** The stores keep the application context, so the screen's context is not held. */
    public EvidenceManager(Context context) {
    }

    public void saveItem(KeepItem item) {
        this.item = item;
        // The id returned by insert is written back onto the item, so a later updateItem rewrites
        // this row instead of inserting a new one.
        item.setId(LocalFileStore.getInstance().insert(item));
    }

    public boolean isSaved() {
        // Checks the store, not just the field, so it is false before any save and also after
        // deleteItem.
        return item != null && LocalFileStore.getInstance().find(item.getId()) != null;
    }

    public int getItemId() {
        return item == null ? 0 : item.getId();
    }

    /** Rewrites the row saveItem gave this item (its id), or saves it when it has none. */
    public void updateItem(KeepItem item) {
        if (item.getId() > 0) {
            this.item = item;
            LocalFileStore.getInstance().update(item);
        } else {
            saveItem(item);
        }
    }

    public void deleteItem() {
        if (item != null) {
            LocalFileStore.getInstance().delete(item.getId());
        }
    }

    public void upload(int status) {
        // Captured in a final local so the callbacks update the item that was sent, even if
        // another item is saved before the reply comes back.
        final KeepItem uploading = item;
        setStatus(uploading, status, uploading.getPkValue());
        ApiClient.getInstance().uploadEvidence(uploading, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String body, BaseResponse bean) {
                // Success needs two 200 codes, the outer response code and the code inside the
                // parsed data, plus a datas object that carries the new pkValue.
                JSONObject json = bean != null && bean.getCode() == 200 && bean.getData() != null
                        ? JSON.parseObject(bean.getData()) : null;
                if (json != null && json.getIntValue("code") == 200 && json.getJSONObject("datas") != null) {
                    setStatus(uploading, STATUS_UPLOADED, json.getJSONObject("datas").getIntValue("pkValue"));
                } else {
                    setStatus(uploading, STATUS_FAILED, uploading.getPkValue());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                setStatus(uploading, STATUS_FAILED, uploading.getPkValue());
            }
        });
    }

    private void setStatus(KeepItem target, int status, int pkValue) {
        target.setStatus(status);
        target.setPkValue(pkValue);
        LocalFileStore.getInstance().updateStatus(target);
    }
}
