// Stand-in for utilcode's obfuscated log class com.blankj.utilcode.util.o: k logs an error, i logs info.
package com.blankj.utilcode.util;

import android.util.Log;

public final class o {
    public static void k(String msg) { Log.e("UtilCode", msg); }
    public static void i(String msg) { Log.i("UtilCode", msg); }
}
