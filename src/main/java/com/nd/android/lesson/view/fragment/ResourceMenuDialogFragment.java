/*
 * A full-screen dialog that lists a course's catalog as one flat list of chapters and their
 * resources, scrolled near the resource being studied. readArguments resolves the course info from
 * local storage or from the argument's extras and tries to build the catalog from a stored
 * chapter. If that fails, requestChapters fetches it. Both paths fill `catalog`, and populateItems
 * then flattens that tree into `items` and records the current resource's position. When the
 * adapter reports a chapter selection, a CoursePayInfo is built from the course info and the
 * root's Chapter, and the purchase screen is opened.
 */
package com.nd.android.lesson.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.ChapterQuery;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.view.activity.CourseBuyActivity;
import com.nd.android.lesson.view.adapter.MenuCatalogAdapter;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程学习目录展示页面
 */
public class ResourceMenuDialogFragment extends AssistDialogFragment implements
                                                                    MenuCatalogAdapter.ChapterSelectListener {

    /**
     * Root of the catalog tree; its children are the top-level chapters walked by flattenCatalog.
     */
    private PlatformCatalog catalog;
    private RecyclerView recyclerView;
    private MenuCatalogAdapter menuAdapter;
    /**
     * A mixed list of PlatformCatalog and PlatformResource in display order. The adapter receives
     * this same list, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private View maskView;
    /**
     * Index within items of the current resource, computed during flattening and used only for the
     * first scroll.
     */
    private int currentPosition;
    private PlatformResource currentResource;
    private CourseInfo courseInfo;
    private boolean isOffline;
    /**
     * Passed to the adapter only when the adapter is first created, so setBuyEnabled must be
     * called before the list is populated.
     */
    private boolean buyEnabled;

    /**
     * The resource, course info and offline flag are stored under the keys that readArguments
     * reads back.
     */
    public static ResourceMenuDialogFragment newInstance(PlatformCatalog catalog,
                                                         PlatformResource resource,
                                                         PlatformCourseInfo platformCourseInfo,
                                                         boolean isOffline) {

        ResourceMenuDialogFragment resourceMenuDialogFragment = new ResourceMenuDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("platform_catalog", catalog);
        args.putSerializable("current_platform_resourse", resource);
        args.putSerializable("PLATFORM_INFO", platformCourseInfo);
        args.putSerializable("IS_OFFLINE", isOffline);
        resourceMenuDialogFragment.setArguments(args);
        return resourceMenuDialogFragment;
    }

    public void setBuyEnabled(boolean enabled){
        this.buyEnabled = enabled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_resource_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.transparent_full_screen);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // initViews must run before loadMenu because setupAdapter uses recyclerView.
        initViews();
        loadMenu();
    }

    /**
     * Bus handler for the named event; it closes the dialog from wherever the event is posted.
     */
    @ReceiveEvents(name = "CLOSE_RESOURCE_DIALOG")
    private void closeResourceDialog(){
        EventBus2.clearStickyEvents(new String[]{});
        dismissAllowingStateLoss();
    }

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.rv_course_menu);
        maskView = getView().findViewById(R.id.v_trans);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The transparent mask acts as the outside area: tapping it closes the dialog.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

    }

    /**
     * Returns true only when a stored chapter produced a catalog. Even on false it may already
     * have set currentResource, isOffline and courseInfo, which requestChapters and the adapter
     * then use.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if(args != null){
            currentResource = (PlatformResource) args.getSerializable("current_platform_resourse");
            PlatformCourseInfo courseInfo = (PlatformCourseInfo) args.getSerializable("PLATFORM_INFO");
            // The unboxing cast relies on newInstance always storing a Boolean under this key.
            isOffline = (Boolean) args.getSerializable("IS_OFFLINE");
            if(courseInfo == null) return false;
            // Stored course info takes priority; the copy carried in the argument's extras is the
            // fallback.
            CourseInfo info = LessonStorage.queryCourseInfo(Long.valueOf(courseInfo.getCourseId()));
            if(info != null) this.courseInfo = info;
            else {
                this.courseInfo = (CourseInfo) courseInfo.getExData().get(CourseInfo.TAG);
            }
            Chapter chapter = LessonStorage.queryChapter(this.courseInfo.getCourseId());
            if(chapter != null) catalog = chapter.convertPlatform();
            if(catalog != null) return true;
        }
        return false;
    }

    private void loadMenu() {
        if(readArguments()) populateItems();
        else requestChapters();
    }


    /**
     * On failure only a toast is shown, so the list stays empty.
     */
    private void requestChapters() {
        executeRequest(new ChapterQuery(courseInfo.getCourseId()),
                new RequestCallback<Chapter>() {
                    @Override
                    public void onSuccess(Chapter result) {
                        buildCatalog(result);
                        populateItems();
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider messageProvider) {
                        showToast(messageProvider.getMessage());
                    }
                });
    }

    private void populateItems(){
        // Clearing first keeps repeated calls from duplicating entries in the shared list.
        items.clear();
        flattenCatalog(catalog, 0);
        setupAdapter();
    }

    /**
     * The first call creates the adapter and scrolls. Later calls only notify it, because the
     * adapter already holds items. The scroll keeps two rows above the current one:
     * currentPosition 5 scrolls to 3, and currentPosition 1 or 2 scrolls to 0.
     */
    private void setupAdapter() {
        if (menuAdapter == null) {
            menuAdapter = new MenuCatalogAdapter(getActivity(), items, currentResource, courseInfo, isOffline, this);
            menuAdapter.setDownloadMode(buyEnabled);
            recyclerView.setAdapter(menuAdapter);
            recyclerView.scrollToPosition(
                    currentPosition - 2 > 0 ? currentPosition - 2 : 0);
        } else {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Depth-first walk: each child chapter is added with a level one deeper than its parent, then
     * its resources, then its own sub-chapters. currenIndex counts entries added in this call,
     * starting from the value passed in. Example: one chapter A with resources r1 and r2, where r2
     * is current, gives A at 0, r1 at 1 and r2 at 2, so currentPosition becomes 2.
     */
    private void flattenCatalog(PlatformCatalog catalog, int currenIndex) {
        if (catalog == null || catalog.getChildren() == null)
            return;

        List<PlatformCatalog> catalogs = catalog.getChildren();
        for (PlatformCatalog item : catalogs) {
            item.setLevel(catalog.getLevel() + 1);
            items.add(item);
            currenIndex++;

            List<PlatformResource> resources = item.getPlatformResources();
            if (resources != null) {
                for (PlatformResource resource : resources) {
                    items.add(resource);
                    // currentResource is dereferenced for every resource, so it must be non-null
                    // whenever the catalog has resources.
                    if (resource.getResourceId().equals(currentResource.getResourceId())) {
                        currentPosition = currenIndex;
                    }
                    currenIndex++;
                }
            }

            flattenCatalog(item, currenIndex);
        }
    }

    /**
     * The converted top-level chapters become children of a new root. The raw Chapter is kept in
     * the root's extras under Chapter.TAG, which is where onChapterSelected looks for it.
     */
    private void buildCatalog(Chapter mChapter) {
        List<PlatformCatalog> catalogs = new ArrayList<>();
        for (Chapter chapter : mChapter.getChapters()) {
            PlatformCatalog platformCatalog = chapter.convertPlatform();
            catalogs.add(platformCatalog);
        }

        PlatformCatalog rootCatalog = new PlatformCatalog();
        rootCatalog.setChildren(catalogs);
        rootCatalog.getExData().put(Chapter.TAG, mChapter);
        this.catalog = rootCatalog;
    }


    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromRight;
    }

    @Override
    public void onChapterSelected(long chapterId) {
        // Records the click with both analytics services before building the purchase data.
        MobclickAgent.onEvent(getActivity(), "MENU_OPEN_COURSE_CLICK");
        CloudAtlas.endPage("MENU_OPEN_COURSE_CLICK");
        // Expects the root catalog to carry the Chapter under Chapter.TAG, as buildCatalog stores
        // it.
        Chapter chapter = (Chapter) catalog.getExData().get(Chapter.TAG);

        CoursePayInfo coursePayInfo = new CoursePayInfo();
        coursePayInfo.setPriceStrategy(courseInfo.getPriceStrategy());
        coursePayInfo.setType(courseInfo.getType());
        coursePayInfo.setBuyChapterIds(courseInfo.getBuyChapterIds());
        coursePayInfo.setCourseId(courseInfo.getCourseId());
        coursePayInfo.setChapters(chapter.getFeeCollectChapterList());
        coursePayInfo.setCourseTitle(courseInfo.getTitle());
        coursePayInfo.setProductType(courseInfo.getProductType());
        // Only the first cover's URL is used, and only when the cover list is non-empty.
        if (courseInfo.getCovers() != null && !courseInfo.getCovers().isEmpty()) {
            coursePayInfo.setCourseUrl(courseInfo.getCovers().get(0).getUrl());
        }

        // The package flag is copied only when a price strategy exists; otherwise it is left
        // unset.
        if (null != courseInfo.getPriceStrategy()) {
            coursePayInfo.setHasPackage(courseInfo.getPriceStrategy().isHasPackage());
        }
        coursePayInfo.setCurrentBuyId(chapterId);

        // The pay info travels as a serializable extra, and the dialog closes once the purchase
        // activity is started.
        Intent intent = new Intent(AppContextHolder.getContext(), CourseBuyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("COURSE_PAY_INFO", coursePayInfo);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        dismissAllowingStateLoss();
    }
}
