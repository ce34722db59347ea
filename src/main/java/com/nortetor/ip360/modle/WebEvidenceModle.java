/*
 * Holds a list of CloudEviItemBean entries that starts empty rather than null; setDatas replaces
 * it.
 */
package com.nortetor.ip360.modle;

import com.nortetor.ip360.bean.CloudEviItemBean;

import java.util.ArrayList;
import java.util.List;

public class WebEvidenceModle {
    private List<CloudEviItemBean> datas = new ArrayList<>();

    public List<CloudEviItemBean> getDatas() { return datas; }
    public void setDatas(List<CloudEviItemBean> datas) { this.datas = datas; }
}
