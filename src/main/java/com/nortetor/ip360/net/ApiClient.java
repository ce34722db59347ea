/*
 * One lazily created client sends every backend call: each public method packs its arguments into
 * form fields, sends a GET or POST to a path under AppConfig.baseUrl with a token header, and
 * names the BaseResponse subclass to parse the answer into. handler decodes the body as UTF-8 and
 * parses it with fastjson. A parse error or a null result goes to onFailure, so
 * ApiCallback.onSuccess only sees a non-null bean, and onFailure fills in defaults for any null
 * argument.
 */
package com.nortetor.ip360.net;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.BuyCoastBean;
import com.nortetor.ip360.bean.CertificateInfoBean;
import com.nortetor.ip360.bean.CloudEvidenceBean;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.bean.WXOrderInfoBean;
import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.entity.KeepItem;
import com.nortetor.ip360.modle.ProductPKValueCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * The app's backend calls: HTTP to AppConfig.baseUrl with the sign-in token, the JSON answer parsed
 * into each call's bean, callbacks on the main looper.
 */
public class ApiClient {
    /**
     * Set on the first getInstance call, which is synchronized so concurrent first calls cannot
     * create two clients.
     */
    private static ApiClient instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Takes alternating String keys and values; a pair with a null value is dropped and other
     * values go through String.valueOf, e.g. params("page", 2, "fid", null) yields only page=2.
     * Arguments must come in pairs, since an odd count reads past the array end.
     */
    private static RequestParams params(Object... kv) {
        RequestParams p = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                p.put((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        return p;
    }

    /**
     * evidenceUtility is sent under the key "type".
     */
    public void getCloudEvidenceList(String timeline, int evidenceType, int evidenceUtility, int x, int page, int size, int queryType, ApiCallback cb) {
        get("/api/cloudEvidence", params("timeline", timeline, "evidenceType", evidenceType, "type", evidenceUtility,
                "x", x, "page", page, "size", size, "queryType", queryType), CloudEvidenceBean.class, cb);
    }

    public void getWebEvidenceList(long tt, String fid, int queryType, int dataType, int queryDataType, int page, int size, ApiCallback cb) {
        get("/api/webEvidence", params("tt", tt, "fid", fid, "queryType", queryType, "dataType", dataType,
                "queryDataType", queryDataType, "page", page, "size", size), CloudEvidenceBean.class, cb);
    }

    public void getEvidenceList(String keyword, int num, int productCode, int x, int page, int size, int y, ApiCallback cb) {
        get("/api/evidence", params("keyword", keyword, "num", num, "productCode", productCode, "x", x,
                "page", page, "size", size, "y", y), CloudEvidenceBean.class, cb);
    }

    public void getCertificate(int pkValue, int type, int dataType, ApiCallback cb) {
        get("/api/certificate", params("pkValue", pkValue, "type", type, "dataType", dataType), CertificateInfoBean.class, cb);
    }

    public void fetchAccountStatus(int productCode, int count, ApiCallback cb) {
        get("/api/accountStatus", params("productCode", productCode, "count", count), AccountStatusBean.class, cb);
    }

    /**
     * Sent as a POST form; null text fields are left out by params.
     */
    public void submitSnapshot(long time, String name, String url, String desc, String flag, ApiCallback cb) {
        post("/api/snapshot", params("time", time, "name", name, "url", url, "desc", desc, "flag", flag), SnapShotBean.class, cb);
    }

    /**
     * With null params the request carries only the token header.
     */
    public void getPersonalInfo(ApiCallback cb) {
        get("/api/personal", null, PersonalMsgBean.class, cb);
    }

    public void getMessageList(String page, String size, ApiCallback cb) {
        get("/api/messages", params("page", page, "size", size), SnapShotBean.class, cb);
    }

    public void getMessageDetail(String id, ApiCallback cb) {
        get("/api/message", params("messageId", id), SnapShotBean.class, cb);
    }

    /**
     * The id goes out under the key "pkValue".
     */
    public void updateFileName(int id, String name, ApiCallback cb) {
        post("/api/rename", params("pkValue", id, "name", name), BaseStringBean.class, cb);
    }

    public void buyPackage(String packageNumber, String sum, String money, String a, String businessType, String payWay, ApiCallback cb) {
        post("/api/buyPackage", params("packageNumber", packageNumber, "sum", sum, "money", money, "a", a,
                "businessType", businessType, "payWay", payWay), BuyCoastBean.class, cb);
    }

    public void createPayOrder(String money, String payType, String a, String packageNumber, String sum, String chargeType, ApiCallback cb) {
        post("/api/payOrder", params("money", money, "payType", payType, "a", a, "packageNumber", packageNumber,
                "sum", sum, "chargeType", chargeType), WXOrderInfoBean.class, cb);
    }

    public void addToEvidenceBase(List<ProductPKValueCode> codes, int x, ApiCallback cb) {
        // The whole list travels as one JSON text field named "codes".
        post("/api/addToBase", params("codes", JSON.toJSONString(codes), "x", x), BaseStringBean.class, cb);
    }

    public void login(String phone, String password, ApiCallback cb) {
        post("/api/login", params("phone", phone, "password", password), BaseStringBean.class, cb);
    }

    public void uploadEvidence(KeepItem item, ApiCallback cb) {
        // Null fields such as date and location are dropped; type is an int, so it is always sent.
        RequestParams p = params("fileName", item.getFileName(), "type", item.getType(), "fileSize", item.getFileSize(),
                "hashCode", item.getHashCode(), "date", item.getDate(), "location", item.getLocation(),
                "clientFilePath", item.getFilePath());
        try {
            // A null path becomes an empty one, so RequestParams.put reports FileNotFoundException
            // instead of File's constructor throwing NullPointerException.
            p.put("file", new File(item.getFilePath() == null ? "" : item.getFilePath()));
        } catch (FileNotFoundException e) {
            // Fails through the same handler, so the callback gets its usual non-null arguments,
            // and returns before any request is made.
            handler(BaseStringBean.class, cb).sendFailureMessage(0, null, null, e);
            return;
        }
        post("/api/upload", p, BaseStringBean.class, cb);
    }

    /**
     * Along with the BaseStringBean, onSuccess also gets the raw body text.
     */
    public void getRechargeRecords(int page, int size, ApiCallback cb) {
        get("/api/rechargeRecords", params("page", page, "size", size), BaseStringBean.class, cb);
    }

    public void getConsumptionRecords(int page, int size, ApiCallback cb) {
        get("/api/consumptionRecords", params("page", page, "size", size), BaseStringBean.class, cb);
    }

    private void get(String path, RequestParams params, Class<? extends BaseResponse> type, ApiCallback cb) {
        // No Context is passed, so these requests are not grouped for cancellation by Context.
        client.get(null, AppConfig.baseUrl + path, headers(), params, handler(type, cb));
    }

    private void post(String path, RequestParams params, Class<? extends BaseResponse> type, ApiCallback cb) {
        // With a null content type, the body type comes from the entity built from params, and it
        // is multipart once a file has been put in.
        client.post(null, AppConfig.baseUrl + path, headers(), params, null, handler(type, cb));
    }

    private static Header[] headers() {
        // Read on every request, so a later sign-in takes effect at once; a missing application or
        // token sends an empty header value.
        MyApplication app = MyApplication.getInstance();
        String token = app == null ? null : app.getToken();
        return new Header[]{new BasicHeader("token", token == null ? "" : token)};
    }

    private static AsyncHttpResponseHandler handler(final Class<? extends BaseResponse> type, final ApiCallback cb) {
        // Both callbacks run on the UI thread, where the activities touch views.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // A null body is treated as empty text.
                String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
                BaseResponse bean;
                try {
                    // fastjson signals malformed JSON or a mismatched shape with a
                    // RuntimeException, which turns a 2xx answer into a failure with the same
                    // status code.
                    bean = JSON.parseObject(text, type);
                } catch (RuntimeException e) {
                    onFailure(statusCode, headers, body, e);
                    return;
                }
                // A null parse result is reported as a failure instead of reaching onSuccess.
                if (bean == null) {
                    onFailure(statusCode, headers, body, new IOException("empty answer"));
                    return;
                }
                cb.onSuccess(statusCode, text, bean);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // Also reached from onSuccess when parsing fails; null headers and body become
                // empty arrays, and a missing error becomes an IOException naming the status, e.g.
                // "HTTP 404".
                cb.onFailure(statusCode, headers == null ? new Header[0] : headers, body == null ? new byte[0] : body,
                        error == null ? new IOException("HTTP " + statusCode) : error);
            }
        };
    }
}
