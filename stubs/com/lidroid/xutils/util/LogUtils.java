// Stand-in for xUtils' LogUtils: e logs an error, d logs debug output.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
    public static void e(String msg) { Log.e("LogUtils", msg); }
    public static void d(String msg) { Log.d("LogUtils", msg); }
}
