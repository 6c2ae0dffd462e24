/*
 * Lets the user enter or check answers for a paper and submit them. The cart is one list of
 * IndexedValue rows, displayed by QuestionCartAdapter, tagged 0 for the title, 1 for each
 * subquestion, 2 for the closing row and 3 for an OCR summary. Questions come either from a
 * passed-in wrapper or from the question-list API. With a wrapper, OCR results are matched onto
 * subquestions in a background task and a summary row is inserted. When the adapter reports a
 * commit with a time in minutes, answers are gathered per question and unfinished ones counted.
 * Dialogs may then ask for confirmation before PaperManager submits and the result screen opens.
 */
package com.up91.android.exercise.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;

import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.IndexedValue;
import com.nd.hy.android.hermes.assist.model.OcrPicResult;
import com.nd.hy.android.hermes.assist.model.OcrQuestionResult;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.helper.PaperManager;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.paper.PaperText;
import com.up91.android.exercise.service.model.paper.QuestionScore;
import com.up91.android.exercise.service.model.question.QuestionRequestBody;
import com.up91.android.exercise.service.model.question.SimpleQuesitonsWapper;
import com.up91.android.exercise.service.model.question.SimpleQuestion;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.view.adapter.QuestionCartAdapter;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PaperOnLineAnswerCartActivity extends BaseActivity implements
        QuestionCartAdapter.OnCommitListener{

    @Restore("PAPER")
    private Paper mPaper;

    @Restore("COURSE_ID")
    private long mCourseId;
    @Restore("OCRRESULT")
    private OcrPicResult mOcrPicResult;

    @Restore("SIMPLE_QUESTIONS")
    private SimpleQuesitonsWapper mQuesitonsWapper;

    /**
     * Row order matters: the title sits at position 0, addDiscernSummary inserts at 1, subquestion
     * rows follow, and the closing row comes last. submitWithTime derives the question count from
     * this list's size.
     */
    private List<IndexedValue> cartItems = new ArrayList<IndexedValue>();
    /**
     * Filled in fillCart with each QuestionScore's score list, keyed by question id; a duplicate
     * id keeps the last list.
     */
    private Map<Integer, List<Float>> scoreMap = new HashMap<Integer, List<Float>>();
    /**
     * Counts subquestion rows of type 20 or 25, which submitWithTime leaves out of the unfinished
     * tally.
     */
    private int objectiveCount;

    private RecyclerView answerRecycler;
    private QuestionCartAdapter answerAdapter;

    private SwipeRefreshLayout refreshLayout;
    private List<SimpleQuestion> simpleQuestions;
    // 自动批改题总数
    private int totalCount;
    // 未作答的自动批改题
    private List<SubQuestion> unansweredSubQuestions;

    public static void start(Context context, Paper paper, long courseId) {
        // With no OCR result and no question wrapper, loadQuestions fetches the questions from the
        // API instead.
        start(context, paper, courseId, null, null);
    }

    public static void start(Context context, Paper paper, long courseId,
                              OcrPicResult picResult, SimpleQuesitonsWapper quesitonsWapper) {
        Intent intent = new Intent(context, PaperOnLineAnswerCartActivity.class);
        intent.putExtra("PAPER", paper);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("OCRRESULT", picResult);
        intent.putExtra("SIMPLE_QUESTIONS", quesitonsWapper);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_entering_answer;
    }

    @Override
    protected void onBaseCreate(Bundle arguments) {
        super.onBaseCreate(arguments);
        setTitleText("录入答案");
        answerRecycler = (RecyclerView) findView(R.id.rv_answer_cart);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_answer_cart);
        refreshLayout.setColorSchemeResources(
                ThemeManager.getThemeResourceId(com.nd.android.lesson.R.attr.color_progress_bar_arrow));
        refreshLayout
                .setProgressBackgroundColor(ThemeManager.getThemeResourceId(com.nd.android.lesson.R.attr.color_common_bg));

        // Pull-to-refresh is off; the layout serves only as the loading spinner for fetching,
        // recognition and submission.
        refreshLayout.setEnabled(false);

        fillCart();
        loadQuestions();
    }

    private void fillCart() {
        // Without a paper, or with a course id of 0, nothing is set up, so neither the title row
        // nor the adapter is created.
        if (mPaper == null || mCourseId == 0) {
            return;
        }
        for(QuestionScore qs:mPaper.getQuestionScoreList()){
           scoreMap.put(qs.getQuestionId(),qs.getScoreList());
        }

        PaperText paperText = new PaperText();
        paperText.setText(mPaper.getTitle());
        cartItems.add(new IndexedValue(0, paperText));

        answerRecycler.setLayoutManager(new LinearLayoutManager(this));
        answerAdapter = new QuestionCartAdapter(cartItems, this);
        answerAdapter.setListener(this);
        answerRecycler.setNestedScrollingEnabled(false);
        // Converts seconds to whole minutes, rounded down: 5400 gives 90 and 59 gives 0.
        answerAdapter.setAnswerTime(mPaper.getCompletionSeconds() / 60);
        answerRecycler.setHasFixedSize(true);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * 获取试题信息
     */
    private void loadQuestions() {
        // A wrapper means the OCR path. This path also reads mOcrPicResult, so it must be
        // non-null. Recognition runs in a background task while buildCartItems adds rows at once
        // on this thread. The subquestion positions set there are therefore in place when the
        // summary is built on success.
        if (mQuesitonsWapper != null) {
            simpleQuestions = mQuesitonsWapper.getSimpleQuestions();

            recognizeAnswers();    // OCR识别

            buildCartItems();

        } else {
            refreshLayout.setRefreshing(true);

            // Questions are fetched by the paper's question ids on the io scheduler and delivered
            // on the main thread. The spinner stops before the entry is checked for an error. A
            // failure shows the throwable's message as a toast.
            AppClient.INSTANCE.getApi().observeQuestionList(mCourseId, new QuestionRequestBody(mPaper.getQuestionIds()), true)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<BaseEntry<List<SimpleQuestion>>>() {
                        @Override
                        public void call(BaseEntry<List<SimpleQuestion>> listEntry) {
                            refreshLayout.setRefreshing(false);
                            listEntry.throwRuntimeExceptionIfError();

                            simpleQuestions = listEntry.getData();

                            buildCartItems();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            refreshLayout.setRefreshing(false);
                            showToast(throwable.getMessage());
                        }
                    });
        }
    }


    /**
     * 识别自动批改题的作答情况，并在标题下方添加摘要
     */

    private void addDiscernSummary() {
        Spanned spannedMsg = null;
        // Builds one of three messages. With nothing unanswered, the recognized count is shown in
        // green. With fewer than ten unanswered, their numbers are listed: parent 3 with no part
        // and parent 4 part 2 give 3、4.2、. With ten or more, only the count is given.
        // hasDiscernCount comes from the wrapper and totalCount from matchOcrAnswers.
        int hasDiscernCount = mQuesitonsWapper.getHasDiscernCount();
        if (unansweredSubQuestions == null || unansweredSubQuestions.isEmpty()) {
            spannedMsg = Html.fromHtml("已识别: <font color= '#4fcd67'>" + hasDiscernCount + "</font>/" +
                    totalCount + ", " +
                    "请核对后再交卷");
        } else {
            if (unansweredSubQuestions.size() < 10) {
                StringBuilder mes = new StringBuilder();
                for (SubQuestion subQuestion : unansweredSubQuestions) {
                    mes.append(subQuestion.getParentIndexPosition());
                    if (subQuestion.getIndexPosition() > 0) {
                        mes.append(".").append(subQuestion.getIndexPosition());
                    }
                    mes.append("、");
                }

                spannedMsg = Html.fromHtml("已识别: <font color= '#ff4444'>" + hasDiscernCount + "</font>/"
                        + totalCount + ", " + "其中 <font color= '#ff4444'>"
                        + mes.toString() + "</font>未作答, 请核对后再交卷");
            } else {
                if (unansweredSubQuestions.size() > 0) {
                    spannedMsg = Html.fromHtml("已识别: <font color= '#ff4444'>" + hasDiscernCount + "</font>/"
                            + totalCount + ", " + "还有 <font color= '#ff4444'>"
                            + unansweredSubQuestions.size() + "</font> 题未作答, 请核对后再交卷");
                }

            }

        }
        // Inserted right after the title row with tag 3; submitWithTime subtracts this row
        // whenever mOcrPicResult is non-null.
        cartItems.add(1, new IndexedValue(3, spannedMsg));
        answerAdapter.notifyItemRangeInserted(1, 1);
    }

    /**
     * 识别答案
     */

    private void recognizeAnswers() {
        refreshLayout.setRefreshing(true);
        // A fresh list for this run; matchOcrAnswers fills it off the main thread.
        unansweredSubQuestions = new ArrayList<SubQuestion>();
        new SafeAsyncTask2<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return matchOcrAnswers();

            }

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                handleResult(aBoolean);

            }

            public Boolean matchOcrAnswers() throws Exception {

                // OCR results are keyed by question id, and each supported question is looked up
                // against its entry.
                Map<Integer, OcrQuestionResult> resultMap = mOcrPicResult.genOcrQuestionResultMap();

                for (SimpleQuestion question : simpleQuestions) {

                    OcrQuestionResult singleOcrResult = resultMap.get(question.getQuestionId());
                    if (question.isUnSupport()) {
                        // 不支持的试题，直接跳过
                        continue;
                    }
                    List<SubQuestion> subQuestions = question.getSubQuestions();
                    if (singleOcrResult == null) {
                        // 该试题没有识别答案

                        for (SubQuestion subQuestion : subQuestions) {
                            // Types 20 and 25 are neither counted nor listed as unanswered; these
                            // are the same types buildCartItems counts in objectiveCount.
                            if (subQuestion.getType() == 25) {
                                continue;
                            }
                            if (subQuestion.getType() == 20) {
                                continue;
                            }
                            // 如果单个识别不成功，就统计此题目未做
                            totalCount++;
                            unansweredSubQuestions.add(subQuestion);

                        }
                        continue;
                    }
                    String[] answerStrings = singleOcrResult.getAnswer();
                    // Such a question adds nothing to totalCount or the unanswered list, and its
                    // subquestions keep whatever answer they already had.
                    if (subQuestions.size() != answerStrings.length) {
                        // 子题数量与识别结果数量不一致，直接跳过
                        continue;
                    }

                    // OCR strings pair with subquestions by position: entry i goes to the i-th
                    // subquestion, even when a skipped type 20 or 25 sits in between. An empty
                    // string is still stored as the answer, with time 0, and is also listed as
                    // unanswered.
                    for (int i = 0; i < subQuestions.size(); i++) {
                        SubQuestion subQuestion = subQuestions.get(i);

                        if (subQuestion.getType() == 25) {
                            continue;
                        }
                        if (subQuestion.getType() == 20) {
                            continue;
                        }
                        totalCount++;
                        List<String> answers = new ArrayList<String>();
                        String like = answerStrings[i];
                        if (StringUtils.isEmpty(like)) {
                            unansweredSubQuestions.add(subQuestion);
                        }
                        answers.add(like);
                        subQuestion.setRequestAnswer(new RequestAnswer(
                                subQuestion.getQuestionId(), answers, 0));
                    }

                }

                return true;
            }

            protected void handleResult(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                // Redraws the rows so the recognized answers appear, then inserts the summary row.
                answerAdapter.notifyDataSetChanged();
                addDiscernSummary();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs on either outcome, so the spinner stops whether recognition succeeds or
                // fails.
                super.onFinally();
                refreshLayout.setRefreshing(false);
            }

        }.execute();

    }

    /**
     * 处理cart items的内容
     */
    private void buildCartItems() {
        // Numbering example: a question with one subquestion gets parent 1, part 0, and a
        // following question with three gets parent 2, parts 1, 2 and 3. A question with no
        // subquestions takes no number. A null subquestion is skipped without changing its
        // question's number.
        if (simpleQuestions == null || simpleQuestions.isEmpty()) {
            return;
        }
        int index = 1;
        for (SimpleQuestion simpleQuestion : simpleQuestions) {
            List<SubQuestion> subQuestions = simpleQuestion.getSubQuestions();
            if (subQuestions == null || subQuestions.isEmpty()) {
                // Skips a question with no parts; later questions still get rows.
                continue;
            }
            int questionIndex = 0;
            for (SubQuestion subQuestion : subQuestions) {
                if (subQuestion == null) {
                    continue;
                }
                subQuestion.setParentIndexPosition(index);
                if (subQuestions.size() > 1) {
                    questionIndex++;
                }
                subQuestion.setIndexPosition(questionIndex);

                // Copies the parent id onto the subquestion; the OCR answers and submission use it
                // as the RequestAnswer question id.
                subQuestion.setQuestionId(simpleQuestion.getQuestionId());
                cartItems.add(new IndexedValue(1, subQuestion));

                if (subQuestion.getType() == 20 ||
                        subQuestion.getType() == 25) {
                    objectiveCount++;
                }
            }

            ++index;
        }
        // The closing row, tag 2, is added only when at least one question produced rows.
        if (index != 1) {
            cartItems.add(new IndexedValue(2, 0));
        }
        answerAdapter.notifyDataSetChanged();
    }




    @Override
    public void onCommit(int time) {
        submitWithTime(time);
    }

    private void submitWithTime(int time) {
        List<RequestAnswer> requests = new ArrayList<RequestAnswer>();
        // The time arrives in minutes and is spread evenly, in whole seconds, over every loaded
        // question, unsupported ones included. For example, 90 minutes over 45 questions gives
        // 5400 / 45 = 120. simpleQuestions must be loaded and non-empty here.
        int perSubQuestionTime = (time * 60) / simpleQuestions.size();

        int answeredCount = 0;// 已做答的题目
        for (SimpleQuestion simpleQuestion : simpleQuestions) {
            if (simpleQuestion.isUnSupport()) {
                // 不支持的题目，直接跳过
                continue;
            }

            List<SubQuestion> children = simpleQuestion.getSubQuestions();
            if (children == null || children.isEmpty()) {
                continue;
            }
            RequestAnswer temp = null;
            List<String> answers = new ArrayList<String>();
            // Within one question, the answers of all its subquestions accumulate in one list.
            // answeredCount rises once per subquestion with a non-empty first answer. For a base
            // type 50 question, any stored answer counts as answered even when empty, and a
            // missing one is added as an empty string.
            for (SubQuestion subQuestion : children) {
                RequestAnswer subRequestAnswer = subQuestion.getRequestAnswer();
                if (subRequestAnswer != null) {
                    List<String> subAnswers = subRequestAnswer.getA();
                    if (StringUtils.isEmpty(subAnswers.get(0)) && simpleQuestion.getBaseQuestionType() != 50) {
                        continue;
                    } else {
                        answeredCount++;
                    }

                    // For type 30, a list containing X is replaced by 错, and one containing V by
                    // 对.
                    if (subQuestion.getType() == 30) {
                        if (subAnswers.contains("X")) {
                            subAnswers.clear();
                            subAnswers.add("错");
                        } else if (subAnswers.contains("V")) {
                            subAnswers.clear();
                            subAnswers.add("对");
                        }
                    }
                    answers.addAll(subAnswers);
                } else {
                    if (simpleQuestion.getBaseQuestionType() != 50) {
                        continue;
                    } else {
                        answers.add("");
                    }
                }
                // Only one RequestAnswer is made per question. It is created at the first
                // subquestion whose collected list has a non-empty first entry, or at the first
                // subquestion reached for base type 50. It carries that subquestion's question id
                // and the per-question time.
                if (temp == null) {
                    if (simpleQuestion.getBaseQuestionType() != 50) {
                        if (!answers.isEmpty() && !StringUtils.isEmpty((CharSequence) answers.get(0))) {
                            temp = new RequestAnswer(subQuestion.getQuestionId(), answers,
                                    perSubQuestionTime);
                        }
                    } else {
                        // 主观题无论是否有OCR答案,都作为一题
                        temp = new RequestAnswer(subQuestion.getQuestionId(), answers,
                                perSubQuestionTime);
                    }

                }

            }
            if (temp != null) {
                requests.add(temp);
            }
        }
        // Worked count: title, 10 subquestion rows, closing row and summary make 13 rows.
        // Subtracting 2, then 2 objective rows, then 1 for the summary gives 8, so 8 minus
        // answeredCount are unfinished.
        int totalQuesCount = cartItems.size();
        // 减去PaperItem 和 完成时间
        totalQuesCount -= 2;

        totalQuesCount -= objectiveCount;

        // 去除识别摘要项，如果有识别结果
        if (mOcrPicResult != null) {
            totalQuesCount -= 1;
        }

        int unfinished = totalQuesCount - answeredCount;
        // Unfinished questions bring up a warning first. Otherwise a time of zero or less needs
        // its own confirmation, and only a positive time submits at once.
        if (unfinished > 0) {
            confirmUnfinishedSubmit(time, unfinished, requests);
        } else {
            if (time <= 0) {
                confirmSubmit(requests);
            } else {
                submitAnswers(requests);
            }
        }
    }

    private void confirmSubmit(final List<RequestAnswer> answers) {
        DialogHelper.showDialog(getSupportFragmentManager(), () -> {
            final CommonDialogFragment dialog = CommonDialogFragment.newInstance("提示",
                    "您还没有填作答时间，确定要交卷？", "取消", "确认");
            dialog.setCallback(new CommonDialogFragment.ButtonCallback() {
                @Override
                public void onLeftBtnCallBack() {
                    dialog.dismissAllowingStateLoss();
                    // Cancelling scrolls to the last row, the closing row, and calls the adapter's
                    // focusAnswer.
                    answerRecycler.smoothScrollToPosition(cartItems.size() - 1);
                    answerAdapter.focusAnswer();
                }

                @Override
                public void onRightBtnCallBack() {
                    submitAnswers(answers);
                    dialog.dismissAllowingStateLoss();
                }
            });
            return dialog;
        }, "");
    }




    private void confirmUnfinishedSubmit(final int time, final int unfinished,
                                         final List<RequestAnswer> requests) {
        DialogHelper.showDialog(getSupportFragmentManager(), () -> {
            final CommonDialogFragment dialog = CommonDialogFragment.newInstance(
                    "提示", String.format("您还有%d题未完成，确定要交卷？", unfinished), "取消", "确认");
            dialog.setCallback(new CommonDialogFragment.ButtonCallback() {
                @Override
                public void onLeftBtnCallBack() {
                    // Looks for the first subquestion row, other than types 20 and 25, with no
                    // answer or an empty first answer. scrollPos stays -1 if there is none.
                    // Position 0 is the title row, so only positive positions scroll.
                    int scrollPos = -1;
                    for (int i = 0; i < cartItems.size(); i++) {
                        IndexedValue value = cartItems.get(i);
                        if (value.getIndex() != 1) {
                            continue;
                        }
                        SubQuestion subQuestion = (SubQuestion) value.getValue();
                        if (subQuestion.getType() == 20 ||
                                subQuestion.getType() == 25) {
                            continue;
                        }
                        RequestAnswer answer = subQuestion.getRequestAnswer();
                        if (answer == null || answer.getA().isEmpty() ||
                                StringUtils.isEmpty((CharSequence) answer.getA().get(0))) {
                            scrollPos = i;
                            break;
                        }
                    }

                    dialog.dismissAllowingStateLoss();
                    if (scrollPos > 0) {
                        answerRecycler.scrollToPosition(scrollPos);
                    }
                }

                @Override
                public void onRightBtnCallBack() {
                    // With no time entered, this opens the second confirmation and returns before
                    // dismissing, so this dialog stays open underneath.
                    if (time <= 0) {
                        confirmSubmit(requests);
                        return;
                    }
                    submitAnswers(requests);
                    dialog.dismissAllowingStateLoss();
                }
            });
            return dialog;
        }, "");
    }

    private void submitAnswers(final List<RequestAnswer> requests) {
        refreshLayout.setRefreshing(true);
        new SafeAsyncTask2<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return submitInBackground();
            }

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                handleResult(aBoolean);
            }

            public Boolean submitInBackground() throws Exception {
                // The course id is narrowed to int for this call; the boolean result decides
                // between the result screen and a failure toast.
                return PaperManager.doSubmitAnswer(mPaper.getPaperId(), requests, true, true, (int)mCourseId);
            }

            protected void handleResult(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                refreshLayout.setRefreshing(false);
                // On success, the result screen opens with the same paper and this activity
                // finishes.
                if (aBoolean) {
                    // launch evaluation screen
                    ExerciseNavigator.startFinishedPaperResult(PaperOnLineAnswerCartActivity.this, mPaper);
                    // finish
                    PaperOnLineAnswerCartActivity.this.finish();
                } else {
                    showToast("交卷失败");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // An exception stops the spinner and shows its message as a toast instead of
                // taking the boolean path.
                super.onException(e);
                refreshLayout.setRefreshing(false);
                showToast(e.getMessage());
            }
        }.execute();
    }
}
