/*
 * Holds course-list filter state in static fields shared by every caller in the process: a type
 * index, a sort index and the area list. The setters store indexes unchecked, while the label
 * getters fall back for out-of-range values. setAreaList derives the display array with an
 * all-areas entry first.
 */
package com.nd.android.lesson.course.util;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class FilterOptions {

    public static final String[] SORT_NAMES = new String[]{"默认", "最新", "最热", "免费"};
    public static final String[] TYPE_NAMES = new String[]{"全部类型", "直播"};

    private static String[] areaNames; // 第0个元素是 "全部"
    private static List<String> areaList;

    private static int areaIndex;
    private static int typeIndex;
    private static int sortIndex;

    public static String getFilterLabel() {
        // Type 1 and sort 2 give "直播 · 最热"; type 0 and sort 0 give just "默认".
        return String.format("%s%s", getTypeLabel(typeIndex), getSortLabel(sortIndex));
    }

    public static String getTypeLabel(int typeIndex) {
        // Index 0 is the catch-all type and gets no label, as do indexes past the end of the
        // array.
        if(typeIndex == 0 || typeIndex >= TYPE_NAMES.length) {
            return "";
        }
        return TYPE_NAMES[typeIndex] + " · ";
    }

    public static String getSortLabel(int sortIndex) {
        if(sortIndex >= SORT_NAMES.length) {
            return SORT_NAMES[0];
        }
        return SORT_NAMES[sortIndex];
    }

    public static String[] getAreaNames() {
        return areaNames;
    }

    public static void setAreaList(List<String> areaList) {
        FilterOptions.areaList = areaList;

        List<String> areaNames = new ArrayList<>();
        // The all-areas string always takes slot 0, so a null or empty list still yields a
        // one-element array, and area i of the list sits at i + 1.
        areaNames.add(AppContextHolder.getString(R.string.all_area)); // 添加 "全部"
        if(areaList != null && !areaList.isEmpty()) {
            areaNames.addAll(areaList);
        }
        FilterOptions.areaNames = new String[areaNames.size()];
        areaNames.toArray(FilterOptions.areaNames);
    }

    public static List<String> getAreaList() {
        return areaList;
    }

    /**
     * Only the area data is dropped; the type and sort indexes keep their values.
     */
    public static void clearFilter() {
        FilterOptions.areaNames = null;
        FilterOptions.areaList = null;
    }

    public static int getAreaIndex() {
        return areaIndex;
    }

    public static int getTypeIndex() {
        return typeIndex;
    }

    public static void setTypeIndex(int typeIndex) {
        FilterOptions.typeIndex = typeIndex;
    }

    public static int getSortIndex() {
        return sortIndex;
    }

    public static void setSortIndex(int sortIndex) {
        FilterOptions.sortIndex = sortIndex;
    }

    public static boolean hasFilterChanged(int newTypeIndex, int newSortIndex) {
        return typeIndex != newTypeIndex || sortIndex != newSortIndex;
    }

}
