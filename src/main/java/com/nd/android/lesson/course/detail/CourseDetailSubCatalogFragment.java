/*
 * Shows a course's chapter tree as one flat RecyclerView list, with a placeholder when there are
 * no rows. The arguments give the root chapter and sale type; onBaseCreate wires this fragment, as
 * presenter, to a DetailViewImpl that registers itself through accept, then asks it for a refresh.
 * refresh flattens the tree into items and builds a CourseCatalogAdapter over them, and updateData
 * swaps in a new chapter and sale type and refreshes again.
 */
package com.nd.android.lesson.course.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.LessonResource;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: CourseDetailSubCatalogFragment
 * Description: 课程目录列表
 */
public class CourseDetailSubCatalogFragment extends TrackAssistFragment
        implements DetailContract.DetailPresenter {

    private RecyclerView recyclerView;
    private CourseCatalogAdapter adapter;
    /**
     * Flattened rows: type 0 wraps a Chapter and type 1 wraps a LessonResource; refresh rebuilds
     * the list from scratch each time.
     */
    private List<EvaluationItem> items = new ArrayList<>();;

    private DetailContract.DetailView listener;

    private Chapter chapter;    // 课程的章节组织信息
    /**
     * Passed straight to the adapter; defaults to 0 when the argument is missing.
     */
    private int saleType;       // 课程的销售类型


    //目录为空时显示的占位视图
    private RelativeLayout emptyView;

    public static CourseDetailSubCatalogFragment newInstance(int saleType,
                                                             Chapter chapter) {

        CourseDetailSubCatalogFragment fragment = new CourseDetailSubCatalogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("CHAPTER", chapter);
        bundle.putInt("SALE_TYPE", saleType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detail_sub_catalog;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        loadArguments();
        bindViews();
        setupPresenter();
        // Must come last: the steps above load the chapter, bind the views and set listener, all
        // of which this first refresh request relies on.
        listener.onRefreshRequested();
    }

    private void loadArguments() {
        saleType = getArguments().getInt("SALE_TYPE", 0);
        chapter = (Chapter) getArguments().getSerializable("CHAPTER");
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);

        //目录为空时显示的占位视图
        emptyView = (RelativeLayout) findView(R.id.rl_empty);
    }

    private void setupPresenter(){
        // The DetailViewImpl constructor is expected to call accept on this fragment; without
        // that, listener stays null and start fails.
        new DetailViewImpl(this);
    }

    @Override
    public void accept(DetailContract.DetailView listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        items.clear();

        addChapterItems(chapter);

        //根据是否有目录切换占位视图与列表
        if (items.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The adapter copies items when built, so later refreshes build a new one over the rebuilt
        // rows.
        if (adapter == null){
            adapter = new CourseCatalogAdapter(getActivity(), items, saleType);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new CourseCatalogAdapter(getActivity(), items, saleType);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * 递归添加子章节及其课时资源
     * @param chapter 父章节
     */
    private void addChapterItems(Chapter chapter) {
        // The root chapter itself never becomes a row, only its descendants do; a null chapter or
        // a null child list ends that branch.
        if (chapter == null || chapter.getChapters() == null) {
            return;
        }

        for (Chapter subChapter : chapter.getChapters()) {
            // Levels are written onto the Chapter objects during the walk, one deeper than the
            // parent, so the root's own level sets the starting depth.
            subChapter.setLevel(chapter.getLevel() + 1);
            items.add(new EvaluationItem(0, subChapter));

            List<LessonResource> lessonResources = subChapter.getLessonResources();

            if (lessonResources != null) {
                for (LessonResource lessonResource : lessonResources) {
                    items.add(new EvaluationItem(1, lessonResource));
                }
            }
            // Recursing after the lessons gives depth-first order: for a root at level 0 holding A
            // (lessons a1 and a2, sub-chapter A1) and then B, the rows come out as A(1), a1, a2,
            // A1(2), B(1).
            addChapterItems(subChapter);
        }
    }

    public void updateData(int saleType, Chapter chapter) {
        items.clear();
        this.chapter = chapter;
        this.saleType = saleType;
        refresh();
    }
}
