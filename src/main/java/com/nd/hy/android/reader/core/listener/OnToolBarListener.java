package com.nd.hy.android.reader.core.listener;

/**
 * A plugin that follows the tool bar: the dispatcher's ToolBarListener events reach it.
 */
public interface OnToolBarListener extends ToolBarListener {
}
