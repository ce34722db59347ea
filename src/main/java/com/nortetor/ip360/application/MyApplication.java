/*
 * At process start, sets the static instance and the download directory paths in AppConfig, before
 * any activity runs. It also provides the saved login token and the screen width.
 */
package com.nortetor.ip360.application;

import android.app.Application;

import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.utils.SpUtils;

import java.io.File;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // directory is used then.
        AppConfig.appDir = (dir != null ? dir : getFilesDir()).getPath();
        AppConfig.DOWNLOAD_DIR = AppConfig.appDir + "/download";
        AppConfig.FILE_DOWNLOAD_DIR = AppConfig.DOWNLOAD_DIR + "/file";
        AppConfig.CERT_DOWNLOAD_DIR = AppConfig.DOWNLOAD_DIR + "/cert";
        // mkdirs also creates the download parent; its false result for directories that already
        // exist is ignored.
        new File(AppConfig.FILE_DOWNLOAD_DIR).mkdirs();
        new File(AppConfig.CERT_DOWNLOAD_DIR).mkdirs();
    }

    public String getToken() {
        // "" is passed as the default for a token that was never saved.
        return (String) SpUtils.get(this, "IP360_user_key", "token", "");
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
