package com.nd.hy.android.reader.core.listener;

/**
 * Lets a listener veto a page turn before it happens and hear of it afterward.
 */
public interface PageChangeListener {

    /**
     * @param page The page number of current, range in [1 - total]
     * @return 是否允许翻页
     */
    boolean onBeforePageChanged(int page, int pageCount);

    /**
     * Page is one-based, as in onBeforePageChanged.
     */
    void onAfterPageChanged(int page);
}
