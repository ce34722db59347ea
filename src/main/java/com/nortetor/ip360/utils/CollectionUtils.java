/*
 * Static slots shared across screens within one process: a path list and a position-to-Boolean
 * map.
 */
package com.nortetor.ip360.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Hands the media path list and selection states from MediaAdapter to PhotoViewActivity. */
public class CollectionUtils {

    private static List<String> pathList = new ArrayList<>();
    /**
     * PhotoViewActivity treats any key as checked, whatever its Boolean.
     */
    private static HashMap<Integer, Boolean> selectedStates = new HashMap<>();

    public static void setPathList(List<String> list) {
        // Keeps the caller's list itself, so later changes to it show up here.
        pathList = list;
    }

    public static List<String> getPathList() {
        return pathList;
    }

    public static void setSelectedStates(HashMap<Integer, Boolean> states) {
        selectedStates = states;
    }

    public static HashMap<Integer, Boolean> getSelectedStates() {
        return selectedStates;
    }
}
