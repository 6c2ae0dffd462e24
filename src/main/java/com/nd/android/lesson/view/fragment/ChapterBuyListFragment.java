/*
 * Shows the chapters of a CoursePayInfo in a ListView through ChapterAdapter, routes selections to
 * a ChapterCallback and tells it once the chapters are bound.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.view.adapter.ChapterAdapter;
import com.nd.android.lesson.view.chapter.ChapterCallback;
import com.nd.hy.android.hermes.assist.view.base.BaseFragment;

/**
 * 购买章节列表
 */
public class ChapterBuyListFragment extends BaseFragment {

    private ListView listView;
    private ChapterAdapter adapter;
    private ChapterCallback presenter;
    private CoursePayInfo payInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chapter_list;
    }

    public void setPayInfo(CoursePayInfo payInfo) {
        this.payInfo = payInfo;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        listView = (ListView) findView(R.id.lv_chapter_list);
        setupList();
    }

    /**
     * 装配列表信息
     */
    private void setupList() {
        // Both setPayInfo and setPresenter must be called before onBaseCreate; otherwise the list
        // stays empty, and neither setter rebuilds it later.
        if (payInfo == null || presenter == null) {
            return;
        }
        adapter = new ChapterAdapter(getActivity(), payInfo.getChapters());
        adapter.setSelectListener(presenter);
        listView.setAdapter(adapter);
        // The presenter is told only after the adapter is attached, with the same list the adapter
        // shows.
        presenter.onChaptersLoaded(payInfo.getChapters());
    }

    public void setPresenter(ChapterCallback callback) {
        this.presenter = callback;
    }
}
