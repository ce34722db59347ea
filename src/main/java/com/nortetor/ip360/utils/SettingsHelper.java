/*
 * Opens this app's page in system settings from any Context; getInstance builds a new helper on
 * every call, holding the context it was given.
 */
package com.nortetor.ip360.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsHelper {

    private final Context context;

    private SettingsHelper(Context context) {
        this.context = context;
    }

    public static SettingsHelper getInstance(Context context) {
        return new SettingsHelper(context);
    }

    /** Opens this app's details page in the system settings. */
    public void openSettings() {
        // A package: URI with this app's package name selects which app's details page opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs NEW_TASK, or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
