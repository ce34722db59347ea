/*
 * A response holding a list of cloud evidence items; the list starts empty rather than null, until
 * setDatas replaces it.
 */
package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class CloudEvidenceBean extends BaseResponse {
    private List<CloudEviItemBean> datas = new ArrayList<>();

    public List<CloudEviItemBean> getDatas() { return datas; }
    public void setDatas(List<CloudEviItemBean> datas) { this.datas = datas; }
}
