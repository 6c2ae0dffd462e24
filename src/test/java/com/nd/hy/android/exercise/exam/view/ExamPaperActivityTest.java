/*
 * Starts ExamPaperActivity with HostExam as both exam strategies and checks what it renders. It
 * expects one pager page per question id, the paper title in the header, and the first question's
 * body in a list row. HostExam calls every data callback synchronously on the caller's thread. Its
 * view and dialog hooks mostly return null, false or 0, and its status and finish hooks do
 * nothing. One idle of the main looper after setup runs the work the activity posts before the
 * views are inspected.
 */
package com.nd.hy.android.exercise.exam.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.hy.android.exercise.exam.strategy.DefaultExamImpl;
import com.nd.up91.module.exercise.data.Answer;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.type.QuestionType;
import com.nd.up91.module.exercise.view.DefaultSubjectInputDialog;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.ElasticView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Online exam job: the exam paper screen fetches the exam paper through the host's exam strategy
 * and shows one question per page under the host's title view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ExamPaperActivityTest {

    /** The host's exam policy: one exam paper of two single choice questions. */
    static class HostExam extends DefaultExamImpl {
        /**
         * Builds a single-choice question with two options and standard answer "A". Its body is
         * "考题" plus the qid, so qid 7 gives "考题7", the text the list row must show.
         */
        static Question question(int qid) {
            Question q = new Question();
            q.setQid(qid);
            q.setType(QuestionType.SINGLE_CHOICE);
            q.setBody("考题" + qid);
            q.setOptions(Arrays.asList("对", "错"));
            q.setStdAnswer(new Answer("A"));
            return q;
        }

        /**
         * The paper names question ids 7 and 8, which is why the pager is expected to hold 2
         * pages.
         */
        public void getPaper(ExerciseCallback<ExamPaper> callback) {
            ExamPaper paper = new ExamPaper();
            paper.setId("E1");
            paper.setTitle("期末考试");
            paper.setQuestionIds(Arrays.asList(7, 8));
            callback.onSuccess(paper);
        }

        /**
         * Returns one question per requested id, in the order the ids were given.
         */
        public void getQuestionByQids(List<Integer> qids, ExerciseCallback<List<Question>> callback) {
            List<Question> list = new ArrayList<>();
            for (Integer qid : qids) {
                list.add(question(qid));
            }
            callback.onSuccess(list);
        }

        public void getQuestionByQid(int qid, ExerciseCallback<Question> callback) {
            callback.onSuccess(question(qid));
        }

        /**
         * Every submission is reported as accepted.
         */
        public void submitPaperResult(Paper paper, ExerciseCallback<Boolean> callback) {
            callback.onSuccess(true);
        }

        public void setPaperStatus(int status) {
        }

        public <T> void finishExam(ExerciseCallback<T> callback) {
        }

        /**
         * No stored answers, so the paper opens with no user answers filled in.
         */
        public List<UserAnswer> getExamAnswerFromDb(String examId) {
            return new ArrayList<>();
        }

        public void initFragmentActivity(FragmentActivity activity) {
        }

        public int getPaperBackground() {
            return 0;
        }

        public int getHeaderBackground() {
            return 0;
        }

        public List<ElasticView> getHeaderElasticViews(Context context, Paper paper) {
            return null;
        }

        public Boolean getHeaderElasticViewAutoOrder() {
            return Boolean.FALSE;
        }

        /**
         * The only header view supplied; the test finds it as the first child of the header's
         * title container.
         */
        public View getHeaderTitleView(Context context, Paper paper) {
            TextView title = new TextView(context);
            title.setText(paper.getTitle());
            return title;
        }

        public List<ElasticView> getFooterFrontElasticViews(Paper paper) {
            return null;
        }

        public List<ElasticView> getFooterBackElasticViews(Paper paper) {
            return null;
        }

        public DialogFragment getSubjectInputDialog(Context context, Question question, UserAnswer userAnswer,
                                                    DefaultSubjectInputDialog.SubjectInputListener listener) {
            return null;
        }

        public DialogFragment getExerciseCardDialog(Context context, Paper paper) {
            return null;
        }

        public boolean showDefaultSummaryDialog(FragmentActivity activity, Paper paper) {
            return false;
        }

        public boolean showDefaultExamTimeupDialog(FragmentActivity activity, Paper paper) {
            return false;
        }

        public boolean showExitConfirmDialog(FragmentActivity activity, Paper paper) {
            return false;
        }

        public boolean showCommitConfirmDialog(FragmentActivity activity, Paper paper) {
            return false;
        }

        public boolean showScoreDialog(FragmentActivity activity, Paper paper) {
            return false;
        }

        public BaseAdapter getPaperListviewAdapter(FragmentActivity activity, NotifyCallback callback,
                                                   Question question, int position, int count) {
            return null;
        }

        public View getCardFooterView(FragmentActivity activity, Paper paper) {
            return null;
        }

        public void afterPagerDataLoaded(FragmentActivity activity, Paper paper) {
        }
    }

    @Test
    public void showsExamPaperFromHostStrategy() {
        Application app = RuntimeEnvironment.getApplication();
        HostExam host = new HostExam();
        // The same HostExam object is passed as both arguments to setExamScene.
        ExamManager.getInstance().setExamScene(host, host);
        Intent intent = new Intent(app, ExamPaperActivity.class);
        // Uses the same status extra key that ExamManager.startExam puts into its intent.
        intent.putExtra("BkeyExerciseStatus", PaperStatus.NEW_PAPER);
        ExamPaperActivity activity = Robolectric.buildActivity(ExamPaperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.vp_paper_body);
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup header = activity.findViewById(R.id.fl_paper_header);
        // The header's last child holds the title container, and HostExam's title TextView is that
        // container's first child.
        ViewGroup titles = header.getChildAt(header.getChildCount() - 1).findViewById(R.id.ll_header_title_container);
        assertEquals("期末考试", ((TextView) titles.getChildAt(0)).getText().toString());

        ListView list = null;
        // The pager can hold more than one page view, so the first list that already has an
        // adapter is used.
        for (int i = 0; i < pager.getChildCount() && list == null; i++) {
            ListView candidate = pager.getChildAt(i).findViewById(R.id.lv_paper_body);
            if (candidate != null && candidate.getAdapter() != null) {
                list = candidate;
            }
        }
        // Row 0 of that adapter renders the question body for qid 7; trim drops surrounding
        // whitespace before the compare.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("考题7", ((TextView) row.findViewById(R.id.tv_question_body)).getText().toString().trim());
    }
}
