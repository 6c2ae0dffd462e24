/*
 * Supplies ViewPager pages for an image document: one ImagePageView per document page, plus one
 * extra bottom view after the last page when the plugin's app has one available. The constructor
 * fixes the bottom-view and fit-width flags from the plugin's app id, setItems supplies the
 * Document wrapper and refreshes the pager, and setAppId gives the id handed to each page view.
 * Each view is added to the container when instantiated, removed when destroyed, and is itself the
 * key object ViewPager tracks.
 */
package com.nd.hy.android.reader.image;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.reader.Reader;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;
import com.nd.hy.android.reader.core.widget.adapter.AbsItemData;
import com.nd.hy.android.reader.image.widget.ImagePageView;
import com.nd.hy.android.reader.plugins.BottomViewPlugin;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

public class ImagePagerAdapter extends PagerAdapter
{
    AbsItemData items;
    ReaderPlugin plugin;
    boolean bottomViewEnabled;
    boolean fitWidth;

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        return createPageView(container, position);
    }

    public ImagePagerAdapter(ReaderPlugin plugin)
    {
        this.plugin = plugin;
        // Read once here, so getCount adds the bottom slot only if the bottom view was available
        // when the adapter was built.
        bottomViewEnabled = BottomViewPlugin.BottomViewHelper.isBottomViewAvailable(this.plugin.getAppId());
        // Pages fit width exactly when the app's Reader runs with a toolbar.
        fitWidth = ((Reader) PluginManager.getInstance().getPluginContext(this.plugin.getAppId()).get()).isWithToolbar();
    }

    public View createPageView(ViewGroup container, int position)
    {
        // 最后一页之后是底部视图
        if(isBottomPosition(position))
        {
            View bottomView = BottomViewPlugin.BottomViewHelper.createBottomView(plugin.getAppId());
            // -1 for both width and height is MATCH_PARENT, so the view fills the pager.
            container.addView(bottomView, -1, -1);
            return bottomView;
        }

        final ImagePageView imagePageView = new ImagePageView(container.getContext(), fitWidth);
        // Uses the id from setAppId, not the plugin's id, so setAppId must be called before pages
        // are created.
        imagePageView.setAppId(appId);
        imagePageView.setFitWidth(fitWidth);
        Document doc = (Document) getItems().get();
        // The image location is the document URI joined directly with the page's URL, with no
        // separator added between them.
        imagePageView.loadPage(position, doc.getDocUri() +doc.getPageList().get(position).getPageUrl());

        container.addView(imagePageView, -1, -1);
        return imagePageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view)
    {
        container.removeView((View) view);
    }

    @Override
    public int getCount()
    {
        int extraCount = 0;
        if(hasBottomView())
        {
            extraCount++;
        }
        // With 10 pages and a bottom view this gives 11, but null items give 0 even when the
        // bottom view is enabled.
        return items == null ? 0 : items.getCount()+ extraCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    public void setItems(AbsItemData items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    public AbsItemData getItems()
    {
        return items;
    }

    String appId;
    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    private boolean hasBottomView()
    {
        return bottomViewEnabled;
    }

    private boolean isBottomPosition(int position)
    {
        // Position equal to the page count is the slot just past the last page, e.g. index 10 for
        // 10 pages.
        return position == items.getCount();
    }
}
