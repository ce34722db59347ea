// Stand-in for the WeChat open SDK's factory: WeChat is not installed here, so nothing registers or pays;
// the last request sent is kept in lastRequest.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    public static volatile BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override public boolean registerApp(String id) { return false; }
            @Override public boolean sendReq(BaseReq req) { lastRequest = req; return false; }
        };
    }
}
