/*
 * Callbacks reporting the current string values when list items are selected or deselected.
 */
package com.nd.hy.android.hermes.assist.callback;

import java.util.List;

/**
 * 列表选择对话框监听
 */
public interface ListSelectionListener {

    void onSelected(List<String> selectedValues);

    void onDeselected(List<String> selectedValues);
}
