/*
 * Shows one-time guide dialogs for question types, remembering what was seen in a stored GuideUser
 * record or, for the wrong-question guide, a SharedPreferences flag. Each check method returns
 * true only while its flag is set and clears the flag in that same call, so calling it consumes
 * the first-time state. showQuestionGuide and showMultiChoiceGuide run a second check only to
 * clear that flag, so one guide stands in for the other. Guides are shown through the activity's
 * support fragment manager with no tag.
 */
package com.up91.android.exercise.view.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.GuideType;
import com.up91.android.exercise.service.model.GuideUser;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.view.fragment.ErrorQuestionGuideDialogFragment;
import com.up91.android.exercise.view.fragment.GuideDialogFragment;

public class GuideDialogHelper {

    /**
     * 题型引导
     */
    public static void showQuestionGuide(FragmentActivity activity, int questionType) {
        // For a multi-choice type the group flag is cleared too, so the group guide will not
        // follow later; type 50 does the same in reverse.
        if (QuestionType.isMultiChoice(questionType)) {
            if (checkFirstMultiChoice(activity)) {
                checkFirstGroup(activity);

                showGuide(activity, GuideType.MULTI_CHOICE);
            }

        } else if (questionType == 50) {
            if (checkFirstGroup(activity)) {
                checkFirstMultiChoice(activity);

                showGuide(activity, GuideType.GROUP);
            }
        }
    }

    /**
     * 展示父题分数引导
     *
     * @param activity        FragmentActivity
     * @param parentQuestType int
     * @return boolean, 执行了返回值true, 否者返回false
     */
    public static boolean showGroupPointGuideIfNeeded(FragmentActivity activity, int parentQuestType) {
        // The && keeps the point flag untouched unless the parent type is 50.
        if (parentQuestType == 50 && checkFirstGroupPoint(activity)) {
            GuideDialogHelper.showGuide(activity, GuideType.GROUP_POINT);
            return true;
        }
        return false;
    }

    public static void showGuide(FragmentActivity activity, GuideType type) {
        GuideDialogFragment dialogFragment = (GuideDialogFragment) GuideDialogFragment.newInstance(type);
        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * 首次做多选，获取首次状态
     */
    private static boolean checkFirstMultiChoice(Context context) {
        GuideUser guideUser = ExerciseDataManager.getGuideUser();
        boolean isFirst = false;
        // With no stored record yet, a new one is saved with this guide marked as seen and the
        // other two still pending.
        if (guideUser == null) {
            isFirst = true;
            new GuideUser(false, true, true).save();
        } else if (guideUser.isFirstMultiChoice()) {
            isFirst = true;
            guideUser.setFirstMultiChoice(false);
            guideUser.save();
        }
        return isFirst;
    }

    /**
     * 首次做题组练习状态
     */
    private static boolean checkFirstGroup(Context context) {
        GuideUser guideUser = ExerciseDataManager.getGuideUser();
        boolean isFirst = false;
        if (guideUser == null) {
            isFirst = true;
            new GuideUser(true, false, true).save();
        } else if (guideUser.isFirstGroup()) {
            isFirst = true;
            guideUser.setFirstGroup(false);
            guideUser.save();
        }
        return isFirst;
    }

    private static boolean checkFirstGroupPoint(Context context) {
        GuideUser guideUser = ExerciseDataManager.getGuideUser();
        boolean isFirst = false;
        if (guideUser == null) {
            // 用户信息
            isFirst = true;
            new GuideUser(true, true, false).save();
        } else if (guideUser.isFirstGroupPoint()) {

            isFirst = true;
            guideUser.setFirstGroupPoint(false);
            guideUser.save();
        }
        return isFirst;
    }

    /**
     * 显示查看错题答案时的多选题引导
     */
    public static void showErrorQuestionGuide(FragmentActivity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("error_question_guide", Context.MODE_PRIVATE);
        // The flag is committed before the dialog shows, so this guide appears only once for these
        // stored preferences, even if it is closed at once.
        if (!sharedPreferences.getBoolean("error_question_guide", false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("error_question_guide", true);
            editor.commit();

            ErrorQuestionGuideDialogFragment dialogFragment = ErrorQuestionGuideDialogFragment.newInstance(GuideType.MULTI_CHOICE);
            dialogFragment.show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * 多选引导
     */
    public static void showMultiChoiceGuide(FragmentActivity activity, int questionType) {
        // Single-choice and type 50 questions also get the multi-choice guide here, gated by the
        // same first-time flag.
        if (QuestionType.isMultiChoice(questionType) || QuestionType.isSingleChoice(questionType) || questionType == 50) {
            if (checkFirstMultiChoice(activity)) {
                checkFirstGroup(activity);
                showGuide(activity, GuideType.MULTI_CHOICE);
            }
        }
    }
}
