/*
 * A response whose datas carries one certificate URL. getDatas returns null until it is set, and
 * getCertificateUrl returns null until its field is filled.
 */
package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

public class CertificateInfoBean extends BaseResponse {
    private Datas datas;

    public Datas getDatas() { return datas; }
    public void setDatas(Datas datas) { this.datas = datas; }

    public static class Datas {
        private String certificateUrl;

        public String getCertificateUrl() { return certificateUrl; }
        public void setCertificateUrl(String certificateUrl) { this.certificateUrl = certificateUrl; }
    }
}
