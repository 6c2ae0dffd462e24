package com.nd.android.lesson.support;

import com.nd.android.lesson.course.detail.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers of the course detail and course list adapters: adapters keep their own copy of the
 * data they show, never the caller's list.
 */
public class DetailItemUtil {

    /** A new list with the same elements; null gives an empty list. */
    public static <T> List<T> copyList(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    public static <T> List<T> copyOf(List<T> list) {
        return copyList(list);
    }

    /** Labels trimmed, with blank ones left out. */
    public static List<String> prepareLabels(List<String> labels) {
        List<String> result = new ArrayList<>();
        if (labels == null) {
            return result;
        }
        for (String label : labels) {
            if (label != null && label.trim().length() > 0) {
                result.add(label.trim());
            }
        }
        return result;
    }

    /** The items that carry data; null items and items without data are left out. */
    public static List<EvaluationItem> filterItems(List<EvaluationItem> items) {
        List<EvaluationItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (EvaluationItem item : items) {
            if (item != null && item.getData() != null) {
                result.add(item);
            }
        }
        return result;
    }
}
