/*
 * Converts dp to pixels with the system density, rounded: 10dp at 2.75 gives 28.
 */
package com.nortetor.ip360.utils;

import android.content.res.Resources;

public class DimenUtil {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
