/*
 * Saves the user's exercise progress to the server and later resumes it by opening the matching
 * exercise screen. saveRefreshProcess posts a RefreshProcess record and, when the server reports
 * true, posts the UPDATE_REFRESH_PROCESS event. resumeRefreshProcess loads the last record through
 * fetchRefreshProcessInfo and dispatches on oprType to the chapter, race or simulated-exam helper.
 * Chapter resume also calls fetchRefreshQuestion to find the saved child catalog. Outcomes go back
 * through RefreshCallback: onStatus(-1) when a screen is being opened, 1 or 2 when a race or exam
 * cannot be entered, and onError with the failure message. Requests run on the io scheduler, and
 * results arrive on the main thread.
 */
package com.up91.android.exercise.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.service.model.race.RaceDetail;
import com.up91.android.exercise.service.model.smart.RefreshProcess;
import com.up91.android.exercise.service.model.smart.RefreshProcessInfo;
import com.up91.android.exercise.view.activity.BrushExerciseActivity;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.util.List;
import java.util.Observable;

import rx.functions.Action1;
import rx.functions.Func1;

public class RefreshProcessUtils extends Observable {

    private static String TAG = "RefreshProcessUtils";

    /**
     * 保存刷题进度
     * @param objectId 章节训练、竞赛或模拟考试id
     * @param oprType 0章节训练，1竞赛, 2模拟考试
     */
    public static void saveRefreshProcess(int objectId, int bankId, int oprType) {
        RefreshProcess refreshProcess = new RefreshProcess();
        // When CommonConfig.screenWidth is 0, the course id comes from the user state; any other
        // value of that field is sent as the course id itself.
        int courseId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;

        refreshProcess.setCourseId(courseId);
        refreshProcess.setBankId(bankId);

        // oprType picks which of the three id fields receives objectId. Any other value leaves all
        // three unset but still sends the oprType.
        if(oprType == 0) { // 章节训练
            refreshProcess.setChapterId(objectId);
        } else if(oprType == 1){ // 竞赛
            refreshProcess.setRaceId(objectId);
        } else if(oprType == 2){ // 模拟考试
            refreshProcess.setSimulateId(objectId);
        }

        refreshProcess.setOprType(oprType);
        // The request runs on Schedulers.io() and the result is handled on
        // AndroidSchedulers.mainThread(); errors are only logged, never passed back to the caller.
        AppClient.INSTANCE.getApi().saveRefreshProcess(refreshProcess)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseEntry<Boolean>>() {
                    @Override
                    public void call(BaseEntry<Boolean> booleanBaseEntry) {
                        onSaveResult(booleanBaseEntry);
                    }

                    public void onSaveResult(BaseEntry<Boolean> booleanBaseEntry) {
                        // An exception thrown inside this success action is routed by RxJava to
                        // the error action below, so a failed entry is only logged.
                        booleanBaseEntry.throwRuntimeExceptionIfError();
                        // Only a true result posts UPDATE_REFRESH_PROCESS for listeners; false is
                        // just logged.
                        if (booleanBaseEntry.getData().booleanValue()) {
                            Log.d(RefreshProcessUtils.class.getSimpleName(), "refrsh process save success");
                            EventBus2.postEvent("UPDATE_REFRESH_PROCESS");
                        } else {
                            Log.d(RefreshProcessUtils.class.getSimpleName(), "refrsh process save failed");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onSaveError(throwable);
                    }

                    public void onSaveError(Throwable throwable) {
                        Log.d(RefreshProcessUtils.class.getSimpleName(), "refrsh process save failed," + throwable.getMessage());
                    }
                });
    }

    /**
     * 获取刷题进度
     */
    public static rx.Observable<RefreshProcessInfo> fetchRefreshProcessInfo(int code) {
        // doOnNext checks each entry before map unwraps its data, so an exception from the check
        // reaches the subscriber as onError. No schedulers are set here; the caller chooses them,
        // as resumeRefreshProcess does.
        return AppClient.INSTANCE.getApi().observeProgressInfo(code).doOnNext(new Action1<BaseEntry<RefreshProcessInfo>>() {
            @Override
            public void call(BaseEntry<RefreshProcessInfo> refreshProcessBaseEntry) {
                onFetchResult(refreshProcessBaseEntry);
            }

            public void onFetchResult(BaseEntry<RefreshProcessInfo> refreshProcessBaseEntry) {
                refreshProcessBaseEntry.throwRuntimeExceptionIfError();
            }
        }).map(new Func1<BaseEntry<RefreshProcessInfo>, RefreshProcessInfo>() {
            @Override
            public RefreshProcessInfo call(BaseEntry<RefreshProcessInfo> processBaseEntry) {
                return toProcessInfo(processBaseEntry);
            }

            public RefreshProcessInfo toProcessInfo(BaseEntry<RefreshProcessInfo> processBaseEntry) {
                return processBaseEntry.getData();
            }
        });
    }

    /**
     * 继续上次的刷题
     */
    public static void resumeRefreshProcess(final FragmentActivity activity, final RefreshCallback refreshCallback) {
        // The last progress is looked up by the current user's course id from the user state.
        int code = AssistModule.INSTANCE.getUserState().getCourseId();
        RefreshProcessUtils.fetchRefreshProcessInfo(code)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshProcessInfo>() {
                    @Override
                    public void call(RefreshProcessInfo refreshProcessInfo) {
                        handleInfo(refreshProcessInfo);
                    }

                    public void handleInfo(RefreshProcessInfo refreshProcessInfo) {
                        // These values match the oprType written by saveRefreshProcess. Any other
                        // value neither opens a screen nor calls the callback.
                        int oprType = refreshProcessInfo.getOprType();
                        if(oprType == 0) { // 章节训练
                            startChapterExercise(activity, refreshProcessInfo, refreshCallback);
                        } else if(oprType == 1){ // 竞赛
                            startRaceExercise(activity, refreshProcessInfo, refreshCallback);
                        } else if(oprType == 2){ // 模拟考试
                            startSimulateExercise(activity, refreshProcessInfo, refreshCallback);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // The callback gets only the message text, which can be null for
                        // exceptions created without one.
                        refreshCallback.onError(throwable.getMessage());
                    }
                });
    }

    private static void startSimulateExercise(FragmentActivity activity, RefreshProcessInfo processInfo, RefreshCallback refreshCallback) {
        Paper paper = new Paper();
        // The paper is rebuilt from the saved exam id, bank and name only.
        paper.setPaperId(processInfo.getSimulateId());
        paper.setBankId(processInfo.getBankId());
        paper.setTitle(processInfo.getSimulateName());

        Integer status = processInfo.getSimulateStatus();
        // Only status 1 opens the paper; a null status is checked before the Integer is unboxed.
        if(status != null && status == 1) { // 开始考试
            // -1 is reported before navigation starts. Any status other than 1 reports 2 and opens
            // nothing.
            refreshCallback.onStatus(-1);
            ExerciseNavigator.startPaperExercise(activity, paper, ExerciseType.RACE_CONTINUE_QUIT_NORMAL_RESPONSE);
        } else {
            refreshCallback.onStatus(2);
        }
    }

    private static void startRaceExercise(FragmentActivity activity, final RefreshProcessInfo processInfo, final RefreshCallback refreshCallback) {
        final Integer status = processInfo.getRaceStatus();
        if(status == 2 || status == 10) { // 仅状态 2 或 10 时可进入竞赛

            // Race details are loaded by course id and race id. Inside flatMap, a failed entry
            // throws and becomes an onError, so only unwrapped data reaches the subscriber.
            AppClient.INSTANCE.getApi().observeRaceDetail(AssistModule.INSTANCE.getUserState().getCourseId(),processInfo.getRaceId())
                    .flatMap(new Func1<BaseEntry<RaceDetail>, rx.Observable<RaceDetail>>() {
                        @Override
                        public rx.Observable<RaceDetail> call(BaseEntry<RaceDetail> detailBaseEntry) {
                            return toRaceDetail(detailBaseEntry);
                        }

                        public rx.Observable<RaceDetail> toRaceDetail(BaseEntry<RaceDetail> raceDetailBaseEntry) {
                            raceDetailBaseEntry.throwRuntimeExceptionIfError();
                            return rx.Observable.just(raceDetailBaseEntry.getData());
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RaceDetail>() {
                        @Override
                        public void call(RaceDetail raceDetail) {
                            handleDetail(raceDetail);
                        }

                        public void handleDetail(RaceDetail detail) {
                            // Throwing from the success action sends this message to the error
                            // action, and from there to refreshCallback.onError.
                            if(detail == null) {
                                throw new RuntimeException("竞赛信息获取失败");
                            }
                            // -1 is reported for both the finished and the running case, before
                            // either screen opens.
                            refreshCallback.onStatus(-1);

                            if(status == 10) { // 竞赛已结束
                                // Status 10 opens the finished-race screen with the FinishRace.
                                // Status 2 opens the live race with the Race. Both get the current
                                // course id, and their uid is the session start time as text.
                                FinishRace race = detail.getFinishRace();
                                race.setCourseId(AssistModule.INSTANCE.getUserState().getCourseId());
                                race.setUid(String.valueOf(AssistSession.getInstance().getStartTime()));
                                ExerciseNavigator.startFinishRaceExercise(activity, race);
                            } else {
                                Race race = detail.getRace();
                                race.setCourseId(AssistModule.INSTANCE.getUserState().getCourseId());
                                race.setUid(String.valueOf(AssistSession.getInstance().getStartTime()));
                                ExerciseNavigator.startRaceExercise(activity, race);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) {
                            refreshCallback.onError(throwable.getMessage());
                        }
                    });
        } else {
            // Any race status other than 2 or 10 reports 1 at once, without a network request.
            refreshCallback.onStatus(1);
        }
    }

    /**
     * 按章节路径（如 1>2>3）继续章节训练
     */
    private static void startChapterExercise(final FragmentActivity activity, RefreshProcessInfo refreshProcessInfo, final RefreshCallback callback) {
        // The chapter path lists catalog ids from top to bottom. For "1>2>3" the last two segments
        // give parentId 2 and childId 3; a single id "7" gives parentId 0 and childId 7. A
        // non-numeric segment makes Integer.valueOf throw NumberFormatException.
        String catalogId = refreshProcessInfo.getChapterPath();
        String[] idStrings;

        if(catalogId.contains(">")) { // 多级目录
            idStrings = catalogId.split(">");
        }else {
            idStrings = new String[]{catalogId};
        }
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        int userId = RefreshProcessUtils.versionCode();

        int parentId = 0;
        int childId = 0;
        if(idStrings.length > 1) { // 多级目录
            parentId = Integer.valueOf(idStrings[idStrings.length - 2]);
            childId = Integer.valueOf(idStrings[idStrings.length - 1]);
        } else {
            childId = Integer.valueOf(catalogId);
        }

        // The inner action class needs a final copy, because childId is reassigned above.
        final int finalChildId = childId;
        // The parent catalog is loaded with dataType 1, and the saved child is then searched for
        // among its children.
        fetchRefreshQuestion(refreshProcessInfo.getBankId(), parentId, 1)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshQuestion>() {
                    @Override
                    public void call(RefreshQuestion question) {
                        handleQuestion(question);
                    }
                    public void handleQuestion(RefreshQuestion refreshQuestion) {
                        // -1 is reported as soon as the catalog arrives, even when no child
                        // matches and nothing is opened.
                        callback.onStatus(-1);

                        List<AnswerSpreadData> dataList = refreshQuestion.getAnswerSpreadData().getChildren();
                        if(dataList != null && dataList.size() > 0) {
                            for (AnswerSpreadData data : dataList) {
                                if(data.getCatalogId() == finalChildId) {
                                    Log.d(TAG, "上次刷题 ：" + data.getTitle());
                                    // The screen continues where the user stopped when unanswered
                                    // questions remain, and restarts otherwise: 20 total with 12
                                    // answered gives mode 1, and 20 with 20 answered gives mode 2.
                                    if(data.getTotalCount() > data.getAnswerCount()) { // 解析继续刷题
                                        data.setAnswerModle(1);
                                    } else { // 解析重新刷题
                                        data.setAnswerModle(2);
                                    }
                                    // The bank id from the saved progress is copied onto the item
                                    // that is passed to BrushExerciseActivity.
                                    data.setBankId(refreshProcessInfo.getBankId());

                                    Intent intent = new Intent(activity, BrushExerciseActivity.class);
                                    intent.putExtra("ANSWER_SPREAD_DATA", data);
                                    activity.startActivity(intent);
                                    // Only the first item with a matching catalog id is opened.
                                    break;
                                }
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        callback.onError(throwable.getMessage());
                    }
                });
    }

    /**
     * 获取题目
     */
    public static rx.Observable<RefreshQuestion> fetchRefreshQuestion(int bankId, int catalogId, int dataType) {
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        int userId = RefreshProcessUtils.versionCode();

        // The course id comes from the user state, and the userId argument is filled from
        // versionCode(). The flatMap unwraps the entry the same way the race detail request does.
        // No schedulers are set, so callers pick them.
        return AppClient.INSTANCE.getApi().observeRefreshQuestion(courseId, catalogId, dataType, bankId, false, userId)
                .flatMap(new Func1<BaseEntry<RefreshQuestion>, rx.Observable<RefreshQuestion>>() {
                    @Override
                    public rx.Observable<RefreshQuestion> call(BaseEntry<RefreshQuestion> refreshQuestionBaseEntry) {
                        return toQuestion(refreshQuestionBaseEntry);
                    }

                    public rx.Observable<RefreshQuestion> toQuestion(BaseEntry<RefreshQuestion> refreshQuestionBaseEntry) {
                        refreshQuestionBaseEntry.throwRuntimeExceptionIfError();
                        return rx.Observable.just(refreshQuestionBaseEntry.getData());
                    }
                });
    }

    /**
     * Reads the app's own package version code from PackageManager.
     */
    private static int versionCode(){
        PackageManager manager = AppContextHolder.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionCode;
    }

    /**
     * All calls to this callback come from subscribers observed on the main thread, including the
     * immediate onStatus(1) inside the resume handler.
     */
    public interface RefreshCallback {
        void onStatus(int status); // -1: 已开始, 1: 竞赛无法进入, 2: 模拟考试无法进入

        /**
         * Receives throwable.getMessage() from whichever request or handler failed.
         */
        void onError(String error);
    }
}
