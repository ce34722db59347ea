// Stand-in for Umeng analytics: events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    public static void onEvent(Context context, String eventId) { Log.i("MobclickAgent", eventId); }
}
