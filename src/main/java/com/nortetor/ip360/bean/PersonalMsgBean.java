/*
 * A response whose datas carries the account balance as a long count of cents, so 1234 stands for
 * 12.34 in the main unit.
 */
package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

public class PersonalMsgBean extends BaseResponse {
    private Datas datas;

    public Datas getDatas() { return datas; }
    public void setDatas(Datas datas) { this.datas = datas; }

    public static class Datas {
        /** In cents. */
        private long accountBalance;

        public long getAccountBalance() { return accountBalance; }
        public void setAccountBalance(long accountBalance) { this.accountBalance = accountBalance; }
    }
}
