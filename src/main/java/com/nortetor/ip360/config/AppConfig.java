/*
 * Holds constant settings and mutable static values shared across screens. The directory fields
 * stay null until MyApplication.onCreate fills them.
 */
package com.nortetor.ip360.config;

public class AppConfig {
    public static final String PACKAGE_NAME = "com.dapp.guoli.internetnotaryoffice";
    public static final String CHARGE_TYPE = "1";
    public static final String PERMISSION_NOTICE = "用于拍摄、录制和保存证据文件。";
    /** The API base address; the system property ip360.api overrides it. */
    public static String baseUrl = System.getProperty("ip360.api", "http://127.0.0.1:8360");
    /** Set by MyApplication.onCreate. */
    public static String appDir;
    /**
     * Example: appDir "/a" gives "/a/download", then "/a/download/file" and "/a/download/cert".
     */
    public static String DOWNLOAD_DIR;
    public static String FILE_DOWNLOAD_DIR;
    public static String CERT_DOWNLOAD_DIR;
    public static int webFlag;
    public static int backFlag;
    public static boolean needRefresh;
    public static StringBuilder evidenceLog = new StringBuilder();
}
