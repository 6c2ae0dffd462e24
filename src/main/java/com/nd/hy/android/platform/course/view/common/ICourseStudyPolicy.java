/*
 * Serializable contract for how the course study catalog is filled and shown: the data provider,
 * the row layout and view holder for each ItemType, whether a resource may be opened and how
 * unsupported ones are handled, plus switches for swipe refresh and a list header.
 */
package com.nd.hy.android.platform.course.view.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.nd.hy.android.platform.course.view.model.PlatformResource;

import java.io.Serializable;

public interface ICourseStudyPolicy extends Serializable {

    /**
     * 获取数据源提供器
     */

    BasePlatformDataProvider getPlatformDataProvider();

    ItemViewHolder getViewHolderFromType(View itemView, ItemType itemType);

    int getItemLayoutId(ItemType itemType);

    void setFragmentManager(FragmentManager fragmentManager);

    /**
     * 是否开放资源
     */
    boolean isSupportOpenResource(PlatformResource platformResource);

    /**
     * 打开不支持的资源
     *
     * @return 是否处理过
     */
    boolean openUnsupportedResource(FragmentActivity context, PlatformResource platformResource);

    /**
     * 是否启用下拉刷新
     */
    boolean isSwipeRefreshEnabled();

    /**
     * 是否有列表头部
     */
    boolean hasListHeader();
}
