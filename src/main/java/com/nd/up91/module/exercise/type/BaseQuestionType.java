/*
 * Shared base for question-type renderers: it holds the activity, paper and callback passed to
 * loadPaper, draws a question's numbered title bar, judges an answer as right, wrong or undone,
 * and debounces answer saving. loadPaper must run first, since renderSummary and getPaperStatus
 * read the activity and paper it stores. Subclasses draw the body and explanation, and their text
 * watchers call saveTask.schedule. Once 200 ms pass with no further calls, replyAnswer sends the
 * answer to ExerciseManager as a PAPER_REPLY_ANSWER notification.
 */
package com.nd.up91.module.exercise.type;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.data.AnswerResult;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.callback.ViewCallback;

import java.util.List;

public abstract class BaseQuestionType implements QuestionType2 {

    protected FragmentActivity activity;
    protected Paper paper;
    protected NotifyCallback callback;
    protected Question question;

    protected ViewCallback viewCallback;
    /**
     * One debounce task per renderer instance, shared by all of its text watchers.
     */
    protected DelayedSaveTask saveTask = new DelayedSaveTask();

    @Override
    public void loadPaper(FragmentActivity activity, Paper paper, NotifyCallback callback) {
        this.activity = activity;
        this.paper = paper;
        this.callback = callback;
    }

    /**
     * Packs the paper stored by loadPaper and the answer into a Bundle under fixed keys and
     * broadcasts it.
     */
    public void replyAnswer(Paper paper, UserAnswer answer) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyPaper", this.paper);
        bundle.putSerializable("BkeyAnswer", answer);
        ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.PAPER_REPLY_ANSWER, bundle);
    }

    @Override
    public void renderSummary(FrameLayout contentFrameLayout, Question question, int index, int count, int subIndex, int subCount) {
        this.question = question;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.include_question_title_view_default, null);

        TextView questionIndex = (TextView) view.findViewById(R.id.tv_question_index);// 当前同页显示面板已加载题目的索引

        TextView questionTitle = (TextView) view.findViewById(R.id.tv_question_title);
        TextView questionResult = (TextView) view.findViewById(R.id.tv_sub_quiz_top_result);

        contentFrameLayout.addView(view);
        questionTitle.setText(question.getType().getTypeName());

        //获取question代表的大题
        int pqid = question.getParentQuestion() == null ? question.getQid() : question.getParentQuestion().getQid();
        // A sub-question uses its parent's qid, so every sub-question of a group shares the
        // parent's position. If the paper has no show index for that qid, the caller's index is
        // used, and a non-positive show count falls back to count.
        Integer fIndex = paper.getShowIndexByQid(pqid);
        int fCount = paper.getShowIndexCount();
        if (fIndex == null) fIndex = index;
        if (fCount <= 0) fCount = count;

        // After a check, the result colors the title background, the index digits and a right-hand
        // icon; before that a fixed index color is used. Sub-numbering such as 3.2/12 appears only
        // when subCount is above 1.
        if (getPaperStatus().isPaperCheck()) {
            // 根据《题目结果状态》进行不同颜色渲染
            AnswerResult result = question.checkResult(paper.getUserAnswerByQid(question.getQid()));
            view.setBackgroundColor(activity.getResources().getColor(result.getTitleBackground()));
            questionIndex.setText(buildIndexText(subCount > 1, fIndex,
                    fCount, subIndex, activity.getResources().getColor(result.getTitleIndexColor()), activity.getResources().getColor(R.color.gray_99)));

            // 结果回显示小图标
            questionResult.setVisibility(View.VISIBLE);
            questionResult.setBackgroundResource(result.getTitleRightIcon());

        } else {// 交卷前的渲染颜色
            questionIndex.setText(buildIndexText(subCount > 1, fIndex,
                    fCount, subIndex, activity.getResources().getColor(R.color.question_right_index_txtcolor), activity.getResources().getColor(R.color.gray_99)));
        }
    }

    @Override
    public AnswerResult checkResult(Question question, UserAnswer userAnswer) {
        // UNDO covers a missing question or answer, an answer stored for another qid, and a null
        // or empty answer string.
        if (userAnswer == null || question == null || userAnswer.getQid() != question.getQid()) {
            return AnswerResult.UNDO;
        }
        String answer = userAnswer.getAnswer();
        if (answer == null || answer.length() == 0) {
            return AnswerResult.UNDO;
        }
        boolean allRight = false;
        // Blanks are compared one by one at indexes 0 to count-1. With stored 'a','b' and entered
        // 'a','c', the loop breaks at i=1, so i != count and the result is ERROR. Other types
        // compare the whole answer string exactly.
        if (question.getType().isCompletion()) {
            int count = question.getStdAnswer().getFillAnswerCount();
            int i = 0;
            for (; i < count; i++) {
                // 有任意填空内容不正确，答案错
                if (!question.getStdAnswer().getAnswer(i).equals(userAnswer.getAnswer(i))) {
                    break;
                }
            }
            // i reaches count only if no blank mismatched; with zero blanks this holds at once.
            if(i == count){
                allRight = true;
            }
        } else {
            allRight = question.getStdAnswer().getAnswer().equals(answer);
        }
        if (allRight) {
            return AnswerResult.RIGHT;
        }
        return AnswerResult.ERROR;
    }

    /*************************************  辅助工具方法  ***********************************************/

    /**
     * 获取当前试卷状态对象
     *
     * @return
     */
    protected PaperStatus getPaperStatus() {
        return paper.getState();
    }

    @Override
    public void setViewCallback(ViewCallback callback) {
        this.viewCallback = callback;
    }

    @Override
    public String toLetters(List<Integer> indexs) {
        // Returns null unless a subclass overrides it; the same holds for fromLetters.
        return null;
    }

    @Override
    public List<Integer> fromLetters(String letters) {
        return null;
    }

    /**
     * 构建文字索引信息，如  1/100，有子题时如 1.2/100
     *
     * @param hasSub   是否带子题序号
     * @param subindex 题目索引
     * @param qcnt     题目总数
     * @param qIndex   子题索引
     * @param color    序号颜色
     * @param color2   总数颜色
     * @return
     */
    private CharSequence buildIndexText(boolean hasSub, int subindex, int qcnt, int qIndex, int color, int color2) {
        // subindex is the zero-based question position and qIndex the zero-based sub position,
        // both shown plus one. Text before the slash gets color and 1.5x size; the slash and total
        // get color2 and 0.8x. With hasSub, 2, 12 and 1 this gives '3.2/12': pos is 3, so '3.2' is
        // enlarged and '/12' (3 to 6) is shrunk.
        int pos, pos2;
        String idxStr;

        idxStr = String.format("%d/%d", subindex + 1, qcnt);
        if (hasSub) {
            idxStr = String.format("%d.%d/%d", subindex + 1, qIndex + 1, qcnt);
        }
        pos = idxStr.indexOf('/');
        Spannable span = new Spannable.Factory().newSpannable(idxStr);
        span.setSpan(new ForegroundColorSpan(color), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.5f), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pos2 = String.valueOf(qcnt).length();
        span.setSpan(new ForegroundColorSpan(color2), pos, pos + pos2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.8f), pos, pos + pos2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 输入停止200毫秒后再提交答案
     */
    class DelayedSaveTask implements Runnable {
        private Paper paper;
        private UserAnswer answer;
        long lastChangeTime;

        boolean pending = false;

        /**
         * The first call runs at once, but lastChangeTime was just set, so the check fails and a
         * retry is posted 200 ms later; pending then blocks further posts. Later calls only
         * replace paper and answer and push lastChangeTime forward. Only the latest answer is
         * sent, once input has been quiet for over 200 ms.
         */
        public void schedule(Paper paper, UserAnswer answer) {
            this.paper = paper;
            this.answer = answer;
            lastChangeTime = System.currentTimeMillis();
            if (!pending) {
                run();
                pending = true;
            }
        }

        @Override
        public void run() {
            if (System.currentTimeMillis() - lastChangeTime > 200) {
                replyAnswer(paper, answer);
                pending = false;
            } else {
                // new Handler() binds to the calling thread's Looper, so schedule must run on a
                // thread that has one, such as the UI thread.
                new Handler().postDelayed(this, 200);
            }
        }
    }
}
