/*
 * Static checks: emptiness across strings, collections and maps, and whether a file suffix is one
 * of a fixed list of video extensions.
 */
package com.nortetor.ip360.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class BeanUtil {

    private static final List<String> VIDEO_SUFFIXES = Arrays.asList(
            ".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rmvb", ".m4v", ".webm", ".ts");

    /** Null, or an empty string, collection or map. */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        // Any CharSequence counts, so a string holding only a space is not empty.
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        // Every other type, arrays included, is never empty.
        return false;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /** suffix includes the dot, e.g. ".mp4". */
    public static boolean isVideoSuffix(String suffix) {
        // Lower-cased before the lookup, so ".MP4" matches, but "mp4" without the dot does not.
        return suffix != null && VIDEO_SUFFIXES.contains(suffix.toLowerCase());
    }
}
