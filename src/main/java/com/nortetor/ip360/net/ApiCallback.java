/*
 * ApiClient reports through this; its handler always passes non-null headers, body and error to
 * onFailure.
 */
package com.nortetor.ip360.net;

import cz.msebera.android.httpclient.Header;

public interface ApiCallback {
    void onSuccess(int statusCode, String body, BaseResponse bean);

    void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);
}
