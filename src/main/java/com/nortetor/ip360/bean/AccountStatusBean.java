/*
 * A response whose datas holds one status flag; getStatus reads 0 until a value is set, because an
 * int field defaults to 0.
 */
package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

public class AccountStatusBean extends BaseResponse {
    private Datas datas;

    public Datas getDatas() { return datas; }
    public void setDatas(Datas datas) { this.datas = datas; }

    public static class Datas {
        /** 1: the balance covers the price, 0: it does not. */
        private int status;

        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
    }
}
