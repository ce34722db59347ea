/*
 * Formats byte counts in steps of 1024 with two decimals, using Locale.US so the decimal mark is a
 * dot.
 */
package com.nortetor.ip360.utils;

import java.util.Locale;

public class FileSizeUtil {

    /** e.g. 1572864 gives "1.50MB". */
    public static String formatSize(long bytes) {
        // Negative values also land here, e.g. -5 gives "-5B".
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        // 1024 * 1024 * 1024 still fits in an int, so this bound does not overflow; 1 GiB and
        // above falls through to GB.
        if (bytes < 1024 * 1024 * 1024) return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }
}
