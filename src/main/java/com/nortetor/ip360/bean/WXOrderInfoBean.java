package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

/** datas is the order as a JSON string. */
public class WXOrderInfoBean extends BaseResponse {
    private String datas;

    public String getDatas() { return datas; }
    public void setDatas(String datas) { this.datas = datas; }
}
