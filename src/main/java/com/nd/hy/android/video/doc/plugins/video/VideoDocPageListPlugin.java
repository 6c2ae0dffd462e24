/*
 * Shows the document's pages as a list inside the video player and lets the user jump to one.
 * onCreated finds the ListView in the plugin's view, attaches the inner PageAdapter and scrolls to
 * the row given by the controller's getDuration value. The adapter takes its row count from the
 * controller's getPlaybackPosition value and its rows from the document's page list. Each row is
 * labelled with its one-based position and is marked selected when its position equals
 * getDuration. A click passes the row position to the controller's seekTo and hides the plugin;
 * all shared state lives in the per-app DocVideoController looked up by getAppId.
 */
package com.nd.hy.android.video.doc.plugins.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.doc.R;
import com.nd.hy.android.video.doc.DocVideoController;

/**
 * @Description Video Document Page List Plugin, The Plugin provide a list which
 * contains video doc page~
 * 
 */
public class VideoDocPageListPlugin extends VideoPlugin implements AdapterView.OnItemClickListener {

    /**
     * Found in the plugin's view in onCreated, so this and the other fields stay null until
     * onCreated has run.
     */
    private ListView mLvPage;
    private PageAdapter mAdapter;
    /**
     * PageViewHolder inflates each row with this, so rows can only be built after onCreated.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * getItem, getItemId and getView read pages from this field, and getCount refreshes it.
     */
    private Document mDocument;

    public VideoDocPageListPlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }

    @Override
    public void onCreated() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // The document is read here first; the adapter reads it again from the controller each
        // time it counts rows, so a document loaded later is picked up.
        mDocument = DocVideoController.getInstance(getAppId()).getDocument();
        mLvPage = ((ListView) getView().findViewById(R.id.lv_page));
        mAdapter = new PageAdapter();
        mLvPage.setAdapter(mAdapter);
        mLvPage.setOnItemClickListener(this);
        // The controller's getDuration value is treated as a row index here and in bindPage, so
        // the list opens scrolled to the row that is drawn selected.
        int duration = DocVideoController.getInstance(getAppId()).getDuration();
        mLvPage.setSelection(duration);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The zero-based row position goes straight to seekTo; tapping the row labelled 3 passes
        // 2.
        DocVideoController.getInstance(getAppId()).seekTo(position);
        hide();
    }

    class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Refreshed here because the list asks for the count before any row, so getItem and
            // getView then read the latest document.
            mDocument = DocVideoController.getInstance(getAppId()).getDocument();
            // The row count is the controller's getPlaybackPosition value, not the size of the
            // page list; rows index the page list by position.
            return DocVideoController.getInstance(getAppId()).getPlaybackPosition();
        }

        @Override
        public Object getItem(int position) {
            return mDocument.getPageList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the page's own number rather than its row position.
            return mDocument.getPageList().get(position).getNumber();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PageViewHolder holder = null;
            // A new holder inflates a fresh row; a recycled view already carries its holder in its
            // tag.
            if (null == convertView) {
                holder = new PageViewHolder();
            } else {
                holder = (PageViewHolder) convertView.getTag();
            }
            // Set on every bind so a newly inflated row gets its holder for later reuse.
            holder.getRootView().setTag(holder);
            return holder.bindPage(mDocument.getPageList().get(position), position);
        }

        class PageViewHolder {

            private View rootView;
            private TextView pageText;

            public PageViewHolder() {
                // Inflated with no parent, so the row is not attached here and the ListView
                // supplies its layout params.
                this.rootView = mLayoutInflater.inflate(R.layout.item_page, null);
                this.pageText = ((TextView) this.rootView
                        .findViewById(R.id.tv_page));
            }

            public View getRootView() {
                return rootView;
            }

            public View bindPage(Page page, int position) {
                // The label uses position + 1, so the first row shows 1 in the plt_vd_page_at
                // format.
                String text = String.format(getContext().getResources().getString(R.string.plt_vd_page_at), position + 1);
                pageText.setText(text);
                // Recomputed on every bind because a recycled row keeps the selected state of the
                // row it showed before.
                if (DocVideoController.getInstance(getAppId()).getDuration() == position) {
                    pageText.setSelected(true);
                } else {
                    pageText.setSelected(false);
                }

                return getRootView();
            }
        }
    }

}
