/*
 * Renders IMAGE documents in a pager. open checks the document and builds a new adapter whose
 * items are the document's pages. onRenderBindView wires the pager view and turns pager callbacks
 * into reader events for this plugin's app id. mReaderView and mImageAdapter are shared between
 * the two: open attaches the adapter if the view already exists, and binding attaches whatever
 * adapter open created. Page getters and gotoPage convert between 1-based page numbers and the
 * pager's 0-based indices.
 */
package com.nd.hy.android.reader.image;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.DocumentRenderer;
import com.nd.hy.android.reader.core.ReaderEventDispatcher;
import com.nd.hy.android.reader.core.exception.RenderFoundException;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.ScaleMode;
import com.nd.hy.android.reader.core.widget.adapter.AbsItemData;
import com.nd.hy.android.reader.image.widget.HackyViewPager;
import com.nd.hy.android.reader.image.widget.ImagePageView;
import com.nd.hy.android.reader.plugins.render.RenderPlugin;

public class ImageRenderPlugin extends RenderPlugin {

    private HackyViewPager mReaderView;
    private OnPageChangeListener mOnPageChangeListener;
    private ImagePagerAdapter mImageAdapter;

    public ImageRenderPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    @Override
    public DocumentRenderer open(Document document) throws RenderFoundException {
        // Any document that is null or not of type IMAGE is refused with RenderFoundException
        // before state changes.
        if (document == null || document.getDocType() != Document.Type.IMAGE) {
            throw new RenderFoundException();
        }
        // Each open replaces the adapter and resets the shared image scale, so a new document does
        // not inherit zoom from the previous one.
        mImageAdapter = new ImagePagerAdapter(this);
        ImagePageView.resetSharedScale();
        if (mReaderView != null) {
            mReaderView.setAdapter(mImageAdapter);
        }
        // The items read the page list on each call, so pages added to the document later show up
        // in the counts.
        mImageAdapter.setItems(new AbsItemData<Document>(document) {
            @Override
            public int getCount() {
                return get().getPageList().size();
            }

            @Override
            public Object getItem(int position) {
                return get().getPageList().get(position);
            }
        });
        return this;
    }

    @Override
    public void onRenderBindView(View view) {
        // Dereferences mImageAdapter for setAppId, so open must have created the adapter before
        // the view is bound.
        mReaderView = (HackyViewPager) view.findViewById(R.id.reader_view);
        mReaderView.setAdapter(mImageAdapter);
        mReaderView.setAppId(getAppId());
        mImageAdapter.setAppId(getAppId());
        mOnPageChangeListener = new OnPageChangeListener() {

            @Override

            public void onPageSelected(int index) {
                // Example: pager index 0 is reported as page 1.
                ReaderEventDispatcher.get(getAppId()).onAfterPageChanged(index + 1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on every scroll frame, not once per swipe.
                ReaderEventDispatcher.get(getAppId()).onScroll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the return to idle counts as the end of a scroll; dragging and settling
                // states are ignored.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ReaderEventDispatcher.get(getAppId()).onScrollEnd();
                }
            }
        };
        mReaderView.setOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    @Override
    public void setScale(ScaleMode scaleMode) {
        super.setScale(scaleMode);
    }

    @Override
    public int getPageNumber() {
        // Returns 0 before a view is bound; otherwise, for example, pager index 4 gives page 5.
        return mReaderView == null ? 0 : mReaderView.getCurrentItem() + 1;
    }

    @Override
    public void gotoPage(int pagerNumber) {
        // Requires a bound view, since mReaderView is used without a null check.
        int index = pagerNumber - 1;
        // ViewPager does not call onPageSelected when the item is unchanged, so the page-changed
        // event is sent here directly. Example: gotoPage(3) at index 2 only notifies listeners
        // with 3.
        if (index == mReaderView.getCurrentItem()) {
            ReaderEventDispatcher.get(getAppId()).onAfterPageChanged(pagerNumber);
        } else {
            mReaderView.setCurrentItem(index);
        }
    }

    @Override
    public int getPageCount() {
        // Returns 0 until open has created the adapter; otherwise it is the document's page count.
        return mImageAdapter == null ? 0 : mImageAdapter.getCount();
    }

    @Override
    public void onModeChanged(Mode mode) {
        // The superclass always sees the mode change; the view work below runs only while the
        // plugin is active.
        super.onModeChanged(mode);
        if (!isActive()) {
            return;
        }
        if (mReaderView != null) {
            mReaderView.initLayoutListener();
        }
        // The shared scale is reset only once a document has been opened.
        if (mImageAdapter != null) {
            ImagePageView.resetSharedScale();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
