/*
 * Page navigation and zoom operations that a Reader forwards to whatever shows the pages.
 */
package com.nd.hy.android.reader.core;

import com.nd.hy.android.reader.core.model.ScaleMode;

/**
 * <p/>
 * 页面控制接口
 * </p>
 * <p/>
 */
public interface PageController {
    public void setScale(float scale);

    public void setScale(ScaleMode mode);

    public int getPageNumber();

    public int getPageCount();

    void gotoPage(int page);
}
