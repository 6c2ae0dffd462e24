/*
 * Lists the document chapters of a recorded lesson and links them to the player through the event
 * bus. UPDATE_DOC_CHAPTER delivers the chapters, whose titles are trimmed before a new adapter
 * shows them. Tapping a row posts UPDATE_PLAYER_PROGRESS with that chapter's timestamp and
 * highlights the row. UPDATE_SELECTION_CHAPTER highlights and scrolls to a chapter chosen from
 * outside. DEAL_RECORD_ERROR swaps in a network, load-failure, no-video or no-chapter state,
 * tapping the failure layout posts GET_RECORD_VIDEO_PARAM, and a shadow view shows only while the
 * list is moving.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.ChapterInfo;
import com.nd.android.lesson.view.adapter.ChapterAdapter2;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 教案章节列表Fragment
 */
public class DocChapterListFragment extends AssistFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private RelativeLayout networkFailLayout;
    private ListView chapterList;
    private TextView videoConnectFailText;
    private ImageView networkFailImage;
    private TextView loadFailText;
    private TextView loadFailRetryText;
    private ChapterAdapter2 chapterAdapter;
    private View shadowView;
    /**
     * The same list object the adapter shows; onItemClick reads timestamps from it by row
     * position.
     */
    private List<ChapterInfo> chapters;
    /**
     * Last row the user tapped, -1 until the first tap; UPDATE_SELECTION_CHAPTER does not change
     * it.
     */
    private int selectedPosition = -1;
    private ImageView noDataImage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_doc_chapter_list;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        chapterList = (ListView) getView().findViewById(R.id.lv_doc_chapter);
        noDataImage = (ImageView) getView().findViewById(R.id.iv_no_data);
        videoConnectFailText = (TextView) getView().findViewById(R.id.tv_video_connect_fail);
        networkFailLayout = (RelativeLayout) getView().findViewById(R.id.rl_network_connet_fail);
        loadFailText = (TextView) getView().findViewById(R.id.tv_load_fail);
        loadFailRetryText = (TextView) getView().findViewById(R.id.tv_load_fail_retry);
        networkFailImage = (ImageView) getView().findViewById(R.id.iv_network_connet_fail);
        shadowView = getView().findViewById(R.id.view_shadow);
        loadFailText.setTextColor(getResources().getColor(R.color.gray_38));
        loadFailRetryText.setTextColor(getResources().getColor(R.color.gray_16));
        noDataImage.setImageResource(R.drawable.ic_no_doc_chapter_data);
        networkFailLayout.setOnClickListener(this);
        chapterList.setOnItemClickListener(this);
        chapterList.setOnScrollListener(this);
        // The no-chapter text shows until chapters arrive.
        videoConnectFailText.setVisibility(View.VISIBLE);
        videoConnectFailText.setText(getString(R.string.no_chapter_data));
    }

    @ReceiveEvents(name = {"UPDATE_DOC_CHAPTER"})
    private void updateDocChapter(List<ChapterInfo> chapterInfos) {
        // A null or empty list is ignored, so the previous chapters or the placeholder stay.
        if (null != chapterInfos && chapterInfos.size() > 0) {
            this.chapters = chapterInfos;
            for (ChapterInfo chapterInfo : chapterInfos) {
                String title = chapterInfo.getPageTitle();
                // Each title keeps its text from the first "-" onward, dash included. A title
                // without "-" is kept whole.
                int dashIndex = title.indexOf("-");
                // For example "3-Functions" becomes "-Functions"; trimming it again leaves
                // "-Functions" unchanged because the dash is then at index 0.
                String realTitle = dashIndex >= 0 ? title.substring(dashIndex) : title;
                // The title is rewritten on the delivered ChapterInfo itself, so other holders of
                // the same objects see the trimmed text.
                chapterInfo.setPageTitle(realTitle);
            }
            // Each delivery replaces the adapter with a new one over the new list.
            this.chapterAdapter = new ChapterAdapter2(getActivity(), chapterInfos);
            chapterList.setAdapter(this.chapterAdapter);
            videoConnectFailText.setVisibility(View.GONE);
            noDataImage.setVisibility(View.GONE);
        }
    }

    @ReceiveEvents(name = {"UPDATE_SELECTION_CHAPTER"})
    private void setSelectionPosition(int position) {
        // Expects updateDocChapter to have run first, since chapterAdapter is created there.
        chapterAdapter.setSelectedPosition(position);
        chapterAdapter.notifyDataSetChanged();
        // Scrolls only when the position differs from the row the user last tapped, so an update
        // for that row does not move the list. Example: position 5 scrolls so row 3 is first,
        // leaving two rows above the selected one.
        if (this.selectedPosition != position) {
            chapterList.setSelection(position - 2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Recorded so a later UPDATE_SELECTION_CHAPTER for the same row does not scroll.
        this.selectedPosition = position;
        EventBus2.post("UPDATE_PLAYER_PROGRESS", chapters.get(position).getPageTimeStamp());
        // Analytics events for the chapter tap.
        MobclickAgent.onEvent(getActivity(), "DOC_CHAPTER_CLICK");
        CloudAtlas.endPage("DOC_CHAPTER_CLICK");
        // Highlights the row at once instead of waiting for a selection event.
        chapterAdapter.setSelectedPosition(position);
        chapterAdapter.notifyDataSetChanged();
    }

    @ReceiveEvents(name = {"DEAL_RECORD_ERROR"})
    private void dealRecordError(int errorType) {
        // This method never changes the list's own visibility. Codes 0 and 1 show the retry
        // layout, 2 shows the no-record text and image without touching the retry layout, and any
        // other value hides the retry layout and restores the no-chapter placeholder.
        switch (errorType) {
            case 0:
                noDataImage.setVisibility(View.GONE);
                videoConnectFailText.setVisibility(View.GONE);
                networkFailLayout.setVisibility(View.VISIBLE);
                networkFailImage.setImageResource(R.drawable.icon_network_connet_fail);
                loadFailText.setText(getString(R.string.no_network));
                loadFailRetryText.setText(getString(R.string.click_screen_agin));
                break;
            case 1:
                noDataImage.setVisibility(View.GONE);
                videoConnectFailText.setVisibility(View.GONE);
                networkFailLayout.setVisibility(View.VISIBLE);
                networkFailImage.setImageResource(R.drawable.icon_load_fail);
                loadFailText.setText(getString(R.string.data_load_fail));
                loadFailRetryText.setText(getString(R.string.click_screen_agin));
                break;
            case 2:
                videoConnectFailText.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.VISIBLE);
                videoConnectFailText.setText(getString(R.string.is_not_exit_record_resource));
                noDataImage.setImageResource(R.drawable.ic_no_video_resource);
                break;
            default:
                networkFailLayout.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
                videoConnectFailText.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.drawable.ic_no_doc_chapter_data);
                videoConnectFailText.setText(getString(R.string.no_chapter_data));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_network_connet_fail == v.getId()) {
            // The receiver of this event does the retry.
            EventBus2.post("GET_RECORD_VIDEO_PARAM");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The shadow shows while the finger drags or the list flings, and hides once the list is
        // idle; any other state also shows it.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                shadowView.setVisibility(View.VISIBLE);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                shadowView.setVisibility(View.GONE);
                break;
            default:
                shadowView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
