package com.nortetor.ip360.view;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class IpxUtil {
    /** money / ratio, up to 4 decimals without trailing zeros; "0" when either is not a number or ratio is 0. */
    public static String convert(String money, String ratio) {
        try {
            return new BigDecimal(money.trim()).divide(new BigDecimal(ratio.trim()), 4, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }
}
