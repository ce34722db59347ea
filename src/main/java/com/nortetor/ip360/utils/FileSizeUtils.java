package com.nortetor.ip360.utils;

import java.io.File;

public class FileSizeUtils {

    /** Size of the file at path as text, e.g. "1.50MB"; "0B" when it does not exist. */
    public static String getFileSizeText(String path) {
        return FileSizeUtil.formatSize(path == null ? 0 : new File(path).length());
    }
}
