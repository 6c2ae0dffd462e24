/*
 * Starts the app's exercise and result screens by packing the given model objects into a Bundle
 * and launching the matching activity from the caller's Context. Launches of exercise screens, and
 * of the smart-training result, wrap their data in an inner Bundle under the extra
 * "EXERCISE_ACTIVITY_INTENT". The other result screens and the collection, note and error-question
 * screens put their keys straight into the intent extras, so each receiver must read from the
 * matching place. The race launches share the keys "EXERCISE_TYPE" and "EXERCISE_RACE_PARAM",
 * which createExercise reads back to build a RaceExercise. Many entries return early when their
 * main argument is null, some with a log and some silently, while others pass it on unchecked.
 */
package com.up91.android.exercise.view.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.CollectCataloge;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.RaceUnusualState;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.service.model.smart.SmartExerciseData;
import com.up91.android.exercise.view.activity.CollectExerciseActivity;
import com.up91.android.exercise.view.activity.ErrorQuestionExerciseActivity;
import com.up91.android.exercise.view.activity.EvaluationResultActivity;
import com.up91.android.exercise.view.activity.ExerciseActivity;
import com.up91.android.exercise.view.activity.MockExerciseActivty;
import com.up91.android.exercise.view.activity.MyNoteExerciseActivity;
import com.up91.android.exercise.view.activity.PaperEvaluationResultActivity;
import com.up91.android.exercise.view.activity.PaperExerciseActivity;
import com.up91.android.exercise.view.activity.SmartExerciseActivity;
import com.up91.android.exercise.view.activity.SmartExerciseEvaluationResultActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 各模式做题入口
 */
public class ExerciseNavigator {

    private static final String LOG_TAG = "LLL" + ExerciseNavigator.class.getName();

    /**
     * 测验做题
     */
    public static void startRaceExercise(Context context, Race race) {
        // A null race only logs and returns, so the caller gets no signal that no screen was
        // opened.
        if (race == null) {
            Log.e("TAG", "finishRace param is null!");
            return;
        }

        Intent intent = new Intent(context, ExerciseActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXERCISE_TYPE", ExerciseType.RACE_NORMAL_RESPONSE);
        // Position 0 starts the race from its first question; the continue variants pass a saved
        // position here instead.
        bundle.putSerializable("EXERCISE_RACE_PARAM", new RaceParam(race, 0));

        // The data goes in as one nested Bundle extra under this key rather than as separate flat
        // extras.
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * 测验做题
     */
    public static void startFinishRaceExercise(Context context, FinishRace finishRace) {
        if (finishRace == null) {
            Log.e("TAG", "finishRace is null!");
            return;
        }

        Intent intent = new Intent(context, ExerciseActivity.class);
        Bundle bundle = new Bundle();
        // The type stored here is what startEvaluationResult later tests with isNormalResponse to
        // pick between the race and finish_race keys.
        bundle.putSerializable("EXERCISE_TYPE", ExerciseType.RACE_FINISH_RESPONSE);
        bundle.putSerializable("EXERCISE_RACE_PARAM", new RaceParam(finishRace, 0));
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the mock-exam screen, reusing the race keys and the RACE_NORMAL_RESPONSE type with a
     * RaceParam built from the SimulateExam at position 0; a null exam returns without any log.
     */
    public static void startMockExercise(Context context, SimulateExam simulateExam) {
        if (simulateExam == null) {
            return;
        }
        Intent intent = new Intent(context, MockExerciseActivty.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXERCISE_TYPE", ExerciseType.RACE_NORMAL_RESPONSE);
        bundle.putSerializable("EXERCISE_RACE_PARAM", new RaceParam(simulateExam, 0));

        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * 测验续考
     */
    public static void startRaceContinueExercise(Context context, Race race, int position) {
        if (race == null) {
            Log.e("TAG", "finishRace param is null!");
            return;
        }
        // A negative saved position is rejected with a log; 0 and above pass through, and no upper
        // bound is checked here.
        if (position < 0) {
            Log.e("TAG", "position param is not legal!");
            return;
        }

        Intent intent = new Intent(context, ExerciseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXERCISE_TYPE", ExerciseType.RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE);
        // The resume position travels inside the RaceParam rather than as an extra of its own.
        bundle.putSerializable("EXERCISE_RACE_PARAM", new RaceParam(race, position));
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * 测验续考
     */
    public static void startFinishRaceContinueExercise(Context context, FinishRace finishRace, int position) {
        // Follows the same flow as startRaceContinueExercise, but takes a FinishRace and stores
        // the RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE type.
        if (finishRace == null) {
            Log.e("TAG", "finishRace param is null!");
            return;
        }
        if (position < 0) {
            Log.e("TAG", "position param is not legal!");
            return;
        }

        Intent intent = new Intent(context, ExerciseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXERCISE_TYPE", ExerciseType.RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE);
        bundle.putSerializable("EXERCISE_RACE_PARAM", new RaceParam(finishRace, position));
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * 启动相应的结果界面
     */
    public static void startEvaluationResult(Context context, BaseExercise exercise) {
        Intent intent = new Intent(context, EvaluationResultActivity.class);

        Bundle bundle = new Bundle();
        // The exercise must be non-null. A normal-response type sends getRace() under "race", and
        // any other type sends getFinishRace() under "finish_race", both as flat extras.
        if (exercise.getExerciseType().isNormalResponse()) {
            bundle.putSerializable("race", exercise.getRace());
        } else {
            bundle.putSerializable("finish_race", exercise.getFinishRace());
        }

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动相应的结果界面
     */
    public static void startPaperEvaluationResult(Context context, SimulateExam simulateExam) {
        Intent intent = new Intent(context, PaperEvaluationResultActivity.class);

        Bundle bundle = new Bundle();
        // simulateExam is not checked, so a null value still opens the screen with a null extra.
        bundle.putSerializable("SIMULATE_EXAM", simulateExam);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 根据做题类型启动相应的做题界面
     */
    public static void startExercise(Context context, ExerciseType exerciseType, RaceParam raceParam) {
        // General entry for any type and parameter pair; unlike the race wrappers it checks
        // neither argument, so null values reach the activity as they are.
        Intent intent = new Intent(context, ExerciseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXERCISE_TYPE", exerciseType);
        bundle.putSerializable("EXERCISE_RACE_PARAM", raceParam);
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * 获取测验意外状态
     */
    public static RaceUnusualState getUnusualRaceState() {
        // Reads the RaceUnusualState from ExerciseDataManager; this class keeps no mutable state
        // of its own.
        return ExerciseDataManager.getRaceUnusualState();
    }

    /**
     * 根据当前做题类型创建做题抽象类对象
     */
    public static BaseExercise createExercise(Bundle args) {
        // Reverses the packing done by the launch methods and expects the inner Bundle holding
        // EXERCISE_TYPE and EXERCISE_RACE_PARAM. A null Bundle yields null, and a Bundle missing
        // EXERCISE_TYPE makes the isResponse call throw a NullPointerException.
        if (args == null) {
            return null;
        }

        BaseExercise exercise;
        ExerciseType exerciseType = (ExerciseType) args.get("EXERCISE_TYPE");
        // Whichever way isResponse answers, a RaceExercise is built from the stored type and
        // RaceParam, and its constructor then sets the display flags from that type.
        if (exerciseType.isResponse()) {
            RaceParam raceParam = (RaceParam) args.get("EXERCISE_RACE_PARAM");
            exercise = new RaceExercise(exerciseType, raceParam);
        } else {
            RaceParam raceParam = (RaceParam) args.get("EXERCISE_RACE_PARAM");
            exercise = new RaceExercise(exerciseType, raceParam);
        }

        return exercise;
    }

    /**
     * 启动新的试卷
     */
    public static void startPaperExercise(Context context, Paper paper, ExerciseType exerciseType) {
        // A fresh paper is simply a call to startPaperReanswerExercise with isReanswer set to
        // false.
        startPaperReanswerExercise(context, paper, exerciseType, false);
    }

    /**
     * 启动新的试卷/重新作答
     */
    public static void startPaperReanswerExercise(Context context, Paper paper, ExerciseType exerciseType, boolean isReanswer) {
        if (paper == null) {
            return;
        }

        Intent intent = new Intent(context, PaperExerciseActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXERCISE_TYPE", exerciseType);
        bundle.putSerializable("PAPER", paper);
        // startPaperExercise always sends false here; only direct callers of this method can send
        // true.
        bundle.putBoolean("PAPER_REANSWER", isReanswer);
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * 已完成试卷
     */
    public static void startFinishedPaperResult(Context context, Paper paper) {
        if (paper == null) {
            return;
        }

        Intent intent = new Intent(context, PaperEvaluationResultActivity.class);

        Bundle bundle = new Bundle();
        // This key differs from SIMULATE_EXAM, which startPaperEvaluationResult uses, so the two
        // calls open the same activity with different keys.
        bundle.putSerializable("paper_has_finish", paper);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 开始收藏的做题
     */
    public static void startCollectExercise(Context context, CollectCataloge catalog) {
        // catalog is not null-checked and is forwarded as a flat extra.
        Intent intent = new Intent(context, CollectExerciseActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("collect_catalog", catalog);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 开始智能做题
     */
    public static void startSmartExercise(Context context, SmartExerciseData smartExerciseData) {
        if (smartExerciseData == null) {
            return;
        }

        Intent intent = new Intent(context, SmartExerciseActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("SMART_EXERCISE_DATA", smartExerciseData);

        // Like the race launches, the smart data is nested under EXERCISE_ACTIVITY_INTENT rather
        // than put as a flat extra.
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);

        context.startActivity(intent);
    }

    /**
     * 跳转到智能训练结果页面
     */
    public static void startSmartEvaluationResult(Context context, SmartExerciseData smartExerciseData) {
        if (smartExerciseData == null) {
            return;
        }

        Intent intent = new Intent(context, SmartExerciseEvaluationResultActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("SMART_EXERCISE_DATA", smartExerciseData);
        // Unlike the other result screens, the smart result receives its data nested under
        // EXERCISE_ACTIVITY_INTENT.
        intent.putExtra("EXERCISE_ACTIVITY_INTENT", bundle);
        context.startActivity(intent);
    }

    /**
     * 开始笔记的做题
     */
    public static void startMyNoteExercise(Context context, int questionId, List<Integer> qustionIds, boolean settingOpenAdvertisement) {
        // A null or empty id list opens nothing; questionId is not checked against the list.
        if (qustionIds == null || qustionIds.size() <= 0) {
            return;
        }
        Intent intent = new Intent(context, MyNoteExerciseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("QUESTION_ID", questionId);
        if (qustionIds != null && qustionIds.size() > 0) {
            // The cast requires the caller to pass an ArrayList; any other List implementation
            // throws a ClassCastException here.
            bundle.putSerializable("QUESTION_IDS", (ArrayList) qustionIds);
        }
        // settingOpenAdvertisement is passed through unchanged under the key
        // has_load_advertisement.
        bundle.putBoolean("has_load_advertisement", settingOpenAdvertisement);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 错题订正
     */
    public static void startErrorQuestionExercise(Context context, ErrowQuestionKnowledge errowQuestionKnowledge) {
        if (errowQuestionKnowledge == null) {
            return;
        }

        Intent intent = new Intent(context, ErrorQuestionExerciseActivity.class);

        Bundle bundle = new Bundle();
        // The knowledge object goes in as a flat extra, not nested under EXERCISE_ACTIVITY_INTENT.
        bundle.putSerializable("ERROR_QUESTION_KNOWLEDGE", errowQuestionKnowledge);

        intent.putExtras(bundle);

        context.startActivity(intent);
    }
}
