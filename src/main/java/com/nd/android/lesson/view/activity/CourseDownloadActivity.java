/*
 * Shows the purchased chapters and resources of one course that can be downloaded, and lets the
 * user start, pause, open and remove those downloads. On creation it reads the course and its
 * chapter tree from LessonStorage, flattens the tree into a list for CatalogAdapter, and sets the
 * "all start" button from stored download counts. Bulk start and pause requests go through
 * OperationQueue, which runs them off the main thread and keeps only the newest pending request.
 * Download events arrive through DownloadListener2 only between onResume and onPause; each event
 * stores a status in ResourceStatusProvider and refreshes the matching row.
 */
package com.nd.android.lesson.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.android.lesson.R;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.download.DownloadCallbackManager;
import com.nd.android.lesson.download.DownloadStatus2;
import com.nd.android.lesson.download.ResourceStatusProvider;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.adapter.CatalogAdapter;
import com.nd.android.lesson.view.adapter.Up91UserRecordPolicy;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.download.core.DownloadError;
import com.nd.hy.android.download.core.DownloadListener2;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.hermes.assist.AssistFlags;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.cache.PersonalInfoCache;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.StoreUtil;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher;
import com.nd.hy.android.platform.course.view.widget.PinnedHeaderRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * 课程缓存页面
 */
public class CourseDownloadActivity extends SingleActivity implements
        View.OnClickListener,
        CatalogAdapter.OnCatalogActionListener,
        DownloadListener2,
        CommonDialogFragment.ButtonCallback {
    /**
     * Runs bulk start and pause requests one pass at a time, on an IO thread. Requests that arrive
     * before a pass starts are collapsed, so only the newest one runs.
     */
    private class OperationQueue {
        /**
         * Set true while a pass is handling its operation, so that enqueue adds to the queue
         * instead of starting another pass.
         */
        private boolean processing;
        // 操作队列
        private Queue<Operation> pending = new LinkedList<>();

        /**
         * Always adds the operation to the queue, but starts a pass only when none is running. A
         * running pass picks up later entries through its success callback.
         */
        public void enqueue(Operation operation) {
            Log.e("Course", "offer " + operation);
            pending.offer(operation);
            // 如果操作未执行完毕，就添加进队列继续等待
            if (!processing) {
                processQueue();
            }
        }

        /**
         * A pass drains the whole queue and handles only the last entry. For example, if
         * START_ALL, PAUSE_ALL and START_ALL are waiting, only START_ALL runs. Handling happens on
         * Schedulers.io(), and the follow-up check runs on the main thread.
         */
        private void processQueue() {
            Observable
                    .defer(new Func0<Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call() {
                            processing = true;
                            // If the queue is already empty, operation stays null and neither
                            // branch runs.
                            Operation operation = pending.poll();
                            // 获取最后一个操作
                            Operation tmp;
                            // Each poll removes an entry, so the queue is empty when this loop
                            // ends. Entries enqueued while the operation is running are left for
                            // the success callback.
                            while ((tmp = pending.poll()) != null) {
                                if (operation != tmp) {
                                    Log.e("Course", "remove " + operation);
                                    operation = tmp;
                                }
                            }
                            Log.e("Course", "handle " + operation);
                            try {
                                if (operation == Operation.START_ALL) {
                                    startAllDownloads();
                                } else if (operation == Operation.PAUSE_ALL) {
                                    pauseAllDownloads();
                                }
                            } finally {
                                // Also reset when startAllDownloads or pauseAllDownloads throws,
                                // so later enqueue calls can start another pass.
                                processing = false;
                            }
                            // The emitted value is a placeholder. It only triggers the success
                            // callback, which looks for operations queued during this pass.
                            return Observable.just(true);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // 处理成功时，检查队列中是否还有其他操作，有就执行
                            if (!pending.isEmpty()) {
                                processQueue();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // 出错时，终止执行
                            ThrowableExtension.printStackTrace(throwable);
                        }
                    });
        }
    }

    /**
     * The bulk actions OperationQueue can run: start every unfinished resource or pause every
     * incomplete task of the course.
     */
    public enum Operation {
        START_ALL,
        PAUSE_ALL
    }

    /**
     * Filled from the "COURSE_ID" bundle key, which launch writes, and used for every
     * LessonStorage query on this screen.
     */
    @Restore("COURSE_ID")
    private int courseId;
    /**
     * When true, the header shows the offline-manage title in place of the course title.
     */
    @Restore("OFFLINE_FROM_COURSE_STUDY")
    private boolean offlineFromCourseStudy;
    /**
     * The flattened catalog from collectDownloadItems: Chapter headers mixed with LessonResource
     * rows. Bulk start and the button count use only the resources.
     */
    private List<Object> items;
    private CatalogAdapter adapter;
    private PlayerLauncher player;
    /**
     * True while the list shows checkboxes for deletion and the bottom delete bar replaces the
     * all-start button.
     */
    private boolean editMode = false;
    private boolean allSelected = false;
    /**
     * Starts as true, but updateAllStartButton sets it during initViews. It decides whether the
     * next click on the all-start button starts or pauses.
     */
    private boolean allPaused = true;
    private OperationQueue operationQueue = new OperationQueue();

    private ImageView backButton;
    private TextView titleText;
    private TextView deleteText;
    private PinnedHeaderRecyclerView recyclerView;
    private Button allStartButton;
    private Button deleteButton;
    private RelativeLayout bottomDeleteLayout;
    private ImageView selectImage;
    private RelativeLayout offlineDataLayout;
    private RelativeLayout noOfflineDataLayout;
    private CourseInfo courseInfo;

    /**
     * Task ids of this course's downloads, reloaded each time the delete text is clicked.
     * Select-all uses it as the full set, and onSelectionChanged compares counts against its size.
     */
    private Set<Long> downloadIds;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_download;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Can be null. Starting downloads is then skipped, because convertCourseInfo needs it.
        courseInfo = LessonStorage.queryCourseInfo(courseId);
        applyRecordPolicy();
        initViews();
        player = new PlayerLauncher(this);
    }

    /**
     * 设置下载策略
     */
    private void applyRecordPolicy() {
        // Writes this course's task filter and document type into CourseDownloadHelper, so helper
        // calls made after this one use them.
        Up91UserRecordPolicy policy = new Up91UserRecordPolicy(courseId);
        CourseDownloadHelper.setExtraData(policy.getTaskFilter());
        CourseDownloadHelper.setDocumentType(policy.getDocType());
    }

    public static void launch(Context context, int courseId, boolean fromCourseStudy) {
        // Ids of zero or below are logged and dropped, and no screen is opened.
        if (courseId <= 0) {
            ExceptionLogger.log("courseId is invalid.");
            return;
        }
        Intent intent = new Intent(context, CourseDownloadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("COURSE_ID", courseId);
        bundle.putBoolean("OFFLINE_FROM_COURSE_STUDY", fromCourseStudy);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.tv_header_title);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        recyclerView = (PinnedHeaderRecyclerView) findViewById(R.id.rv_course_download);
        allStartButton = (Button) findViewById(R.id.btn_all_start);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        bottomDeleteLayout = (RelativeLayout) findViewById(R.id.rl_bottom_delete);
        selectImage = (ImageView) findViewById(R.id.iv_select);
        offlineDataLayout = (RelativeLayout) findViewById(R.id.rl_offline_data);
        noOfflineDataLayout = (RelativeLayout) findViewById(R.id.rl_no_offline_data);
        // The offline-manage title wins over the course title. With neither flag nor course info,
        // the layout's own title text stays.
        if (offlineFromCourseStudy) {
            titleText.setText(getString(R.string.offline_manage));
        } else {
            if (courseInfo != null) {
                titleText.setText(courseInfo.getTitle());
            }
        }
        // initRecyclerView must run first, because it assigns items and updateAllStartButton
        // iterates over that list.
        initRecyclerView();
        updateAllStartButton();

        backButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        allStartButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectImage.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // loadItems never returns null, since collectDownloadItems always returns a list. An empty
        // list leaves adapter null. The delete text is hidden in that case, so the edit-mode paths
        // that use adapter can't be reached.
        items = loadItems();
        if (items == null || !(items.size() > 0)) {
            return;
        }
        adapter = new CatalogAdapter(this, items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the frequent single-row refreshes from download callbacks don't
        // animate.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    private List loadItems() {
        // Level 0 marks the course's root chapter, which is never added as a header itself.
        List<Object> result = collectDownloadItems(LessonStorage.queryChapter(courseId), 0);
        // The empty layout and the list layout are shown in turn. The delete text appears only
        // when there is something to delete.
        if (result != null && result.size() > 0) {
            noOfflineDataLayout.setVisibility(View.GONE);
            offlineDataLayout.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
        } else {
            noOfflineDataLayout.setVisibility(View.VISIBLE);
            offlineDataLayout.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * 打开课程资源
     *
     * @param resource 课程资源
     */
    @ReceiveEvents(name = "OPEN_OFFLINE_RESOURCE")
    private void openResource(LessonResource resource) {
        // Clears queued events with this name, so the same open request is not handled again.
        EventBus2.clearEvents(new String[]{"OPEN_OFFLINE_RESOURCE"});
        // The task is looked up with the converted resource type and the resource id as a string.
        DownloadTask task = CourseDownloadHelper
                .findTask(resource.convertType(), "" + resource.getResourceId());
        boolean exists = true;
        List<DownloadResource> taskRes = task.getResources();
        if (taskRes == null) return;
        // 文件是否存在
        for (DownloadResource dr : taskRes) {
            exists = exists && StoreUtil.fileIsExists(dr.getLocalPath());
            if (!exists) {
                DownloadManager.getInstance().setTaskWifiOnly(task.getTaskId(), true);
                ToastUtils.showToastRes(R.string.resource_removed);
                return;
            }
        }
        DownloadResource dr = taskRes.get(0);
        // 录制视频资源，用录播页面打开
        if (!TextUtils.isEmpty(dr.getExtraData())
                && dr.getExtraData().equals("gensee_record")) {
            try {
                Intent intent = new Intent(this, RecordVideoActivity.class);
                // The course and resource are rebuilt from JSON strings stored in the repository's
                // extra data. If any parse fails, the stack trace is printed and no activity
                // starts.
                JSONObject json = new JSONObject(dr.getRepository().getExtraData());
                PlatformCourseInfo course = CourseDownloadHelper.getObjectMapper()
                        .readValue(json.getString("repoExtraDataPlatformCourseInfo"), PlatformCourseInfo.class);
                PlatformResource res = CourseDownloadHelper.getObjectMapper()
                        .readValue(json.getString("repoExtraDataPlatformResource"), PlatformResource.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("PLATFORM_COURSE", course);
                bundle.putSerializable("PLATFORM_RESOURCE", res);
                bundle.putString("LOCAL_PATH_VOD_ID", taskRes.get(0).getLocalPath());
                bundle.putInt("IS_FINISHED", resource.getIsFinished());
                bundle.putBoolean("IS_OFF_LINE", true);

                intent.putExtras(bundle);
                startActivity(intent);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (JsonParseException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (JsonMappingException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }

        } else {
            // 记录是否已完成
            try {
                // The resource's finished flag is merged into the first repository's JSON extra
                // data and saved before playing. If that JSON fails, playback still goes ahead.
                ResourceRepository repository = task.getRepositories().get(0);
                JSONObject extra = new JSONObject(repository.getExtraData());
                extra.put("IS_FINISHED", resource.getIsFinished());
                repository.setExtraData(extra.toString());
                repository.save();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // 开始播放课程资源
            player.play(new PlayerLauncher.PlayRequestBuilder()
                    .setDownloadTask(task)
                    .setLaunchActivity(true)
                    .build());
        }
    }

    /**
     * 收集下载相关的数据项
     */
    public List<Object> collectDownloadItems(Chapter chapter, int level) {
        // A null chapter, such as a course with no stored chapters, gives an empty list and never
        // null.
        if (chapter == null) {
            return new ArrayList<>();
        }
        List<Object> all = new ArrayList<>();
        // A chapter header is added only below the root and only when the chapter is bought. Its
        // subtree is still walked when it isn't bought.
        if (level > 0 && chapter.getHasBuy() != 0) {
            all.add(chapter);
        }
        // 子章节
        List<Chapter> chapters = chapter.getChapters();
        if (chapters != null) {
            for (Chapter cp : chapters) {
                List<Object> collectDownloadItems = collectDownloadItems(cp, level + 1);
                all.addAll(collectDownloadItems);
            }
        }

        List<LessonResource> resources = chapter.getLessonResources();
        if (resources != null && chapter.getHasBuy() != 0) {
            List<LessonResource> rg = new ArrayList<>();
            for (LessonResource r : resources) {
                // Only resources marked as bought are kept, and any resource whose type is 101 is
                // left out.
                if (r.isHasBuy() && r.getResourceType() != 101) {
                    rg.add(r);
                }
            }
            // When no resources are left, this chapter's header is removed if it was added.
            // Items added by child chapters stay.
            if (rg.size() == 0) {
                // remove works by equality, so it does nothing when the header was never added.
                // With no kept resources, A from the example leaves [B, b1, b2]. A null resource
                // list keeps the header.
                if (all.size() > 0) {
                    all.remove(chapter);
                }
            } else {
                all.addAll(rg);
            }
        }
        return all;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_delete) {
            // Entering or leaving delete mode always clears the select-all state and the
            // selection. It also reloads downloadIds so select-all matches the stored tasks.
            toggleEditMode();
            allSelected = false;
            selectImage.setSelected(allSelected);
            downloadIds = LessonStorage.queryDownloadTaskIds(courseId);
            adapter.clearSelection();
        } else if (id == R.id.iv_select) {
            toggleSelectAll();
        } else if (id == R.id.btn_all_start) {
            toggleAllDownloads();
        } else if (id == R.id.btn_delete) {
            confirmDeleteAll();
        }
    }

    /**
     * 全部开始/全部暂停
     */
    private void toggleAllDownloads() {
        if (allPaused) {
            // Start can be refused by the mobile-network check, which then shows its dialog. In
            // that case the label and allPaused stay as they were.
            if (shouldStartDownload(-1, null)) {
                // The label and flag change right away, before the queued operation runs on the IO
                // thread.
                allStartButton
                        .setText(getString(R.string.all_pause));
                allPaused = false;
                operationQueue.enqueue(Operation.START_ALL);
            }
        } else {
            allStartButton
                    .setText(getString(R.string.all_start));
            allPaused = true;
            operationQueue.enqueue(Operation.PAUSE_ALL);
        }
    }

    private void updateAllStartButton() {
        // Compares the number of resource rows with the stored active-download count. With 5
        // resources and 3 active, the button reads all-start and allPaused becomes true. With 5
        // and 5, it reads all-pause.
        int downloadCount = LessonStorage.countActiveDownloads(courseId);
        int resCount = 0;
        for (Object o : items) {
            if (o instanceof LessonResource) {
                resCount++;
            }
        }
        if (resCount > downloadCount) {
            allStartButton.setText(getString(R.string.all_start));
            allPaused = true;
        } else {
            allStartButton.setText(getString(R.string.all_pause));
            allPaused = false;
        }
    }

    /**
     * 开始所有未完成的任务
     */
    private void startAllDownloads() {
        // Runs on the IO thread through OperationQueue. Without course info there is nothing to
        // pair with each resource, so nothing is queued.
        if (items == null || courseInfo == null) {
            return;
        }
        List<Pair<PlatformCourseInfo, PlatformResource>> tasks = new ArrayList<>();
        for (Object obj : items) {
            if (!(obj instanceof LessonResource)) {
                continue;
            }
            LessonResource resource = (LessonResource) obj;
            PlatformResource pr = resource.convertToPlatform(0);
            // A null task means the resource was never queued, so it is queued along with every
            // task that isn't completed yet. Completed tasks are skipped.
            DownloadTask task = CourseDownloadHelper.findTask(pr.getType(), pr.getResourceId());
            if (task == null || !task.isCompleted()) {
                tasks.add(new Pair<>(courseInfo.convertCourseInfo(), pr));
            }
        }
        // The boolean result is ignored here. When space is low, the toast is the only sign.
        startDownloadTasks(tasks);
    }

    /**
     * 暂停所有未完成的任务
     */
    private void pauseAllDownloads() {
        // Task ids come from storage, not from the visible items, so all incomplete tasks of the
        // course are paused.
        List<Long> unfinishedTaskIds = LessonStorage.queryIncompleteTaskIds(courseId);
        DownloadManager.getInstance().pauseTasks(unfinishedTaskIds);
    }

    /**
     * 删除确认对话框
     */
    private void confirmDeleteAll() {
        DialogHelper.show(getSupportFragmentManager(),
                new DialogHelper.DialogBuilder<DialogFragment>() {

                    @Override
                    public DialogFragment build() {
                        CommonDialogFragment dialog = CommonDialogFragment.newInstance(
                                getString(R.string.reminder_info),
                                getString(R.string.ensure_del_all_dwonloaded_res),
                                getString(R.string.cancel),
                                getString(R.string.mack_sure));
                        dialog.setCallback(new CommonDialogFragment.ButtonCallback() {

                            @Override
                            public void onRightBtnCallBack() {
                                // On confirm, each selected task id gets setTaskWifiOnly(true) and
                                // is taken out of downloadIds, so select-all stops counting it.
                                Set<Long> ids = adapter.getSelectedIds();
                                for (Long i : ids) {
                                    DownloadManager.getInstance().setTaskWifiOnly(i, true);
                                    downloadIds.remove(i);
                                }
                                showToast(getString(R.string.delete_success));
                                // onSelectionChanged(0) resets the delete button. It can set
                                // allSelected to true when downloadIds is now empty, so the next
                                // lines set it back to false.
                                onSelectionChanged(0);
                                allSelected = false;
                                selectImage.setSelected(allSelected);
                                adapter.clearSelection();
                            }

                            @Override
                            public void onLeftBtnCallBack() {

                            }
                        });
                        return dialog;
                    }
                }, "CommonDialogFragment");
    }

    private void toggleSelectAll() {
        // Flips the select-all state. Selecting copies downloadIds into a new set for the adapter.
        // Deselecting clears it and redraws every row.
        allSelected = !allSelected;
        selectImage.setSelected(allSelected);
        if (allSelected) {
            // Copied, so the adapter's selection and downloadIds are separate sets. The delete
            // callback removes ids from downloadIds without changing the selection set.
            Set<Long> ids = new HashSet<>();
            ids.addAll(downloadIds);
            adapter.setSelectedIds(ids);
            onSelectionChanged(downloadIds.size());
            for (Long i : downloadIds) {
                int position = adapter.getPositionById(i);
                // Tasks with no visible row give -1 and are skipped. Only rows that exist are
                // redrawn.
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            }
        } else {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            onSelectionChanged(0);
        }
    }

    public boolean startDownloadTasks(List<Pair<PlatformCourseInfo, PlatformResource>> tasks) {
        // A null or empty list counts as success and never checks storage. Otherwise the whole
        // batch is queued only when StoreUtil reports enough free space.
        if (tasks != null && !tasks.isEmpty()) {
            if (StoreUtil.isAvalialeSizeEnough()) {
                CourseDownloadHelper.enqueueAll(tasks, null);
                return true;
            } else {
                showToast(getString(R.string.space_not_enough));
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean startDownload(LessonResource resource) {
        if (courseInfo == null) {
            return false;
        }
        if (StoreUtil.isAvalialeSizeEnough()) {
            PlatformResource pr = resource.convertToPlatform(0);
            CourseDownloadHelper.enqueue(courseInfo.convertCourseInfo(), pr, null);
            return true;
        } else {
            showToast(getString(R.string.space_not_enough));
            return false;
        }
    }

    /**
     * 切换多选/正常模式
     */
    private void toggleEditMode() {
        editMode = !editMode;
        // In delete mode, the delete button starts disabled until onSelectionChanged reports a
        // count above zero.
        if (editMode) {
            deleteText.setText(getString(R.string.cancel));
            bottomDeleteLayout.setVisibility(View.VISIBLE);
            allStartButton.setVisibility(View.GONE);
            deleteButton.setText(getString(R.string.delete));
            deleteButton.setEnabled(false);
        } else {
            deleteText.setText(getString(R.string.delete));
            bottomDeleteLayout.setVisibility(View.GONE);
            allStartButton.setVisibility(View.VISIBLE);
            // Leaving delete mode clears each resource's stored download status before the full
            // redraw below.
            clearDownloadStatuses();
        }
        // The adapter's mode is set before notifyDataSetChanged, so every row redraws in the new
        // mode.
        adapter.setSelectionMode(editMode);
        adapter.notifyDataSetChanged();
    }

    private void clearDownloadStatuses() {
        if (items != null) {
            for (Object item : items) {
                if (item instanceof LessonResource) {
                    LessonResource resource = (LessonResource) item;
                    resource.setDownloadStatus(null);
                }
            }
        }
    }

    @Override
    public void onChapterToggled(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            deleteButton.setText(getString(R.string.delete_count, count));
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setText(getString(R.string.delete));
            deleteButton.setEnabled(false);
        }
        if (downloadIds.size() > count) {
            allSelected = false;
            selectImage.setSelected(allSelected);
        } else {
            allSelected = true;
            selectImage.setSelected(allSelected);
        }
    }

    @Override
    public void onItemClicked(int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached statuses are dropped on each resume, so rows are rebuilt from callbacks that
        // arrive after this point.
        ResourceStatusProvider.INSTANCE.clearAll();
        try {
            // A RuntimeException from registering is printed and otherwise ignored. The screen
            // then gets no download events until the next resume.
            DownloadManager.getInstance().addListener(this);
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (courseInfo != null) {
            // The helper's filter and document type are applied again on each resume while course
            // info exists.
            applyRecordPolicy();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so download callbacks only arrive while this screen
        // is in the foreground.
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        DownloadCallbackManager.getInstance().clear();
        super.onDestroy();
    }

    @Override
    public void onStart(long taskId) {
        // Unlike refreshDownloadStatus, this has no null check on the task, and it redraws the
        // whole list, not one row.
        DownloadTask task = DownloadManager.getInstance().getTask(taskId);
        ResourceStatusProvider.INSTANCE.putDownloadStatus(taskId, new DownloadStatus2(taskId,
                task.getStatus(), task.getProgress(), task.getFileSize()));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRetry(long taskId, int retryCount) {
        refreshDownloadStatus(taskId);
    }

    @Override
    public void onComplete(long taskId) {
        refreshDownloadStatus(taskId);
    }

    @Override
    public void onStatusChanged(long taskId, DownloadStatus status) {
        refreshDownloadStatus(taskId);
    }

    @Override
    public void onProgress(long taskId, long percent) {
    }

    @Override
    public void onWait(long taskId, int waitCount) {
        refreshDownloadStatus(taskId);
    }

    @Override
    public void onCancel(long taskId) {
        refreshDownloadStatus(taskId);
    }

    @Override
    public void onError(long taskId, DownloadError error) {
        refreshDownloadStatus(taskId);
    }

    @Override
    public void onPause2(long taskId) {
        refreshDownloadStatus(taskId);
    }

    @Override
    public void onRemove(long taskId) {
        // The cached status is dropped, so the row redraws without any download state.
        ResourceStatusProvider.INSTANCE.removeStatusTask(taskId);
        if (adapter == null) {
            return;
        }
        int position = adapter.getPositionById(taskId);
        if (position != -1) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onResume2(long taskId) {
        refreshDownloadStatus(taskId);
    }

    /**
     * Shared by most listener callbacks. It ignores unknown task ids, caches a fresh status
     * snapshot, and redraws only the row for that task, if one is shown.
     */
    private void refreshDownloadStatus(long taskId) {
        DownloadTask task = DownloadManager.getInstance().getTask(taskId);
        if (task == null) {
            return;
        }
        ResourceStatusProvider.INSTANCE.putDownloadStatus(taskId, new DownloadStatus2(taskId,
                task.getStatus(), task.getProgress(), task.getFileSize()));
        if (adapter != null) {
            int position = adapter.getPositionById(taskId);
            if (position != -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public boolean shouldStartDownload(long taskId, LessonResource resource) {
        SettingInfo info = PersonalInfoCache.getRemindSetting();
        if (CommonUtils.isMobile(this)
                && !info.isAllowDownloadRes()
                && !AssistFlags.isTestEnv) {
            DialogHelper.show(getSupportFragmentManager(),
                    new DialogHelper.DialogBuilder<DialogFragment>() {

                        @Override
                        public DialogFragment build() {
                            CommonDialogFragment dialog = CommonDialogFragment.newInstance(
                                    getString(R.string.net_tip),
                                    getString(R.string.download_res_net_notify_content),
                                    getString(R.string.cancel),
                                    getString(R.string.go_setting));
                            dialog.setCallback(new CommonDialogFragment.ButtonCallback() {

                                @Override
                                public void onRightBtnCallBack() {
                                    // The right button, labelled go-setting, only refreshes the
                                    // user state through AssistModule.
                                    AssistModule.INSTANCE.getUserState().refresh();
                                }

                                @Override
                                public void onLeftBtnCallBack() {
                                }
                            });
                            return dialog;
                        }
                    }, "DOWNLOAD_DIALOG");
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onLeftBtnCallBack() {

    }

    @Override
    public void onRightBtnCallBack() {

    }

}
