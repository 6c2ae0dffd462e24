/*
 * Feeds the question pager with one fragment per question id. The kind of fragment depends on
 * which host fragment type was passed to the constructor. getItem packs the screen width,
 * position, id list, callback and source into a QuestionParam, then adds per-type settings such as
 * the explain flag, total count or error history. The setters only store values that later getItem
 * calls read; they do not refresh pages already built. saveState drops the per-page fragment
 * states before they are saved.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.up91.android.exercise.service.model.ErrorQuestion;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.exercise.ShowPolicy;
import com.up91.android.exercise.view.fragment.BrushQuestionFragment;
import com.up91.android.exercise.view.fragment.CleanErrorQuestionFragment;
import com.up91.android.exercise.view.fragment.CollectQuestionFragment;
import com.up91.android.exercise.view.fragment.ErrorQuestionFragment;
import com.up91.android.exercise.view.fragment.MyNoteQuestionExerciseFragment;
import com.up91.android.exercise.view.fragment.NextKnowledgeNodeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 题目页面ViewPager
 */
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The adapter's own list, filled from the constructor argument and from setQuestionIds, so
     * later changes to the caller's list do not affect it.
     */
    private List<Integer> questionIds = new ArrayList<>();
    private AssistFragment assistFragment;
    private Context context;
    private int totalCount;
    /**
     * 是否有下一章/节
     */
    private boolean hasNextNode;
    /**
     * 下一节点标题（有可能是章或者节）
     */
    private String nodeTitle;
    /**
     * 来源
     */
    private String source;
    /**
     * 错题历史的题目
     */
    private List<ErrorQuestion> errorQuestions;

    private boolean subjectiveExplain;

    private ShowPolicy exerciseCallback;


    public QuestionPagerAdapter(Context context, FragmentManager fm,
                                AssistFragment assistFragment,
                                List<Integer> questionIds,
                                ShowPolicy exerciseCallback) {
        super(fm);
        this.context = context;
        this.assistFragment = assistFragment;
        // Copies the ids; a null list here throws, because addAll needs a collection.
        this.questionIds.addAll(questionIds);
        this.exerciseCallback = exerciseCallback;
    }


    public void setSubjectiveExplain(boolean subjectiveExplain) {
        this.subjectiveExplain = subjectiveExplain;
    }

    public void setErrorQuestions(List<ErrorQuestion> errorQuestions) {
        this.errorQuestions = errorQuestions;
    }

    public void setHasNextNode(boolean hasNextNode) {
        this.hasNextNode = hasNextNode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setNodeTitle(String nodeTitle) {
        this.nodeTitle = nodeTitle;
    }

    /**
     * A null or empty list is ignored and the current ids stay. A non-empty list replaces them in
     * place. The pager still needs notifyDataSetChanged to see a new count.
     */
    public void setQuestionIds(List<Integer> questionIds) {
        if (questionIds != null && questionIds.size() > 0) {
            this.questionIds.clear();
            this.questionIds.addAll(questionIds);
        }
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        //CommonConfig.screenWidth 未初始化时从用户状态取值
        int screenWidth = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getScreenWidth() : CommonConfig.screenWidth;

        // The host type is checked in order. The clean-error and my-note hosts are matched before
        // the position test, so they never get the next-node page. Position equal to the id count
        // gives the next chapter or section page. The brush, error and collect hosts follow.
        if (assistFragment instanceof CleanErrorQuestionFragment) {
            return CleanErrorQuestionFragment.newInstance(
                    new QuestionParam(screenWidth, position, questionIds, questionIds, exerciseCallback, null,
                            null, source));
        } else if(assistFragment instanceof MyNoteQuestionExerciseFragment) {
           // Passes ExerciseType.RACE_ALL_EXPLAIN in the source slot in place of the stored
           // source.
           return MyNoteQuestionExerciseFragment.newInstance(
                    new QuestionParam(screenWidth, position, questionIds, questionIds, exerciseCallback, null,
                            null, ExerciseType.RACE_ALL_EXPLAIN));
        } else if (position == questionIds.size()) {

            return NextKnowledgeNodeFragment.newInstance(nodeTitle, hasNextNode);

        } else if (assistFragment instanceof BrushQuestionFragment) {

            // Only this branch uses the subjectiveExplain value set by setSubjectiveExplain.
            QuestionParam params = new QuestionParam(screenWidth, position, questionIds, questionIds, exerciseCallback, null, null, source);
            params.setSubjectiveExplain(subjectiveExplain);
            fragment = BrushQuestionFragment.newInstance(params);

        } else if (assistFragment instanceof ErrorQuestionFragment) {

            // The only branch that passes the error-history list, and it forces the explain flag
            // on regardless of setSubjectiveExplain.
            QuestionParam params = new QuestionParam(screenWidth,
                    position,
                    questionIds,
                    questionIds,
                    exerciseCallback,
                    null,
                    null,
                    source,
                    errorQuestions);
            params.setSubjectiveExplain(true);
            params.setTotalCount(totalCount);
            fragment = ErrorQuestionFragment.newInstance(params);

        } else if (assistFragment instanceof CollectQuestionFragment) {

            // Same as the error branch without the error history: it adds the total count and
            // forces the explain flag on.
            QuestionParam params = new QuestionParam(screenWidth,
                    position,
                    questionIds,
                    questionIds,
                    exerciseCallback,
                    null,
                    null,
                    source);
            params.setTotalCount(totalCount);
            params.setSubjectiveExplain(true);
            fragment = CollectQuestionFragment.newInstance(params);
        }

        // A host of any other type that reaches this point gets null.
        return fragment;
    }

    /**
     * 题目数量
     */
    @Override
    public int getCount() {
        // Counts only the question ids.
        return questionIds.size();
    }

    /**
     * @see android.support.v4.view.PagerAdapter#saveState()
     */
    @Override
    public Parcelable saveState() {
        // Removes the entry that FragmentStatePagerAdapter stores under "states", which holds each
        // page fragment's saved instance state. The saved bundle therefore keeps only the other
        // entries, and restored pages rebuild through getItem without their former state.
        Parcelable state = super.saveState();
        if ((state != null) && (state instanceof Bundle)) {
            ((Bundle) state).remove("states");
            return state;
        }

        return state;
    }

}
