/*
 * Shows a full-screen dialog that lists a paper's questions under their part titles, each entry
 * carrying its index and answer state from the data policy. onBaseCreate reads the arguments,
 * binds the views and click listeners, then loadAnswerCard builds one AnswerItem per question and
 * picks a path by exercise type. Wrong-answer review prunes correctly answered ids in a background
 * task, paper review keeps only subjective items, and every other type goes straight to
 * buildAnswerCardAdapter. The part sizes in PaperInfo's category map decide how the flat item list
 * is sliced, and the filter paths edit that shared map before slicing. Tapping an item posts its
 * absolute question position on the event bus; the submit button either posts a commit event or
 * asks the data policy to commit.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.paper.PaperInfo;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.adapter.AnswerCardAdapter2;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.CommitDialogType;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.IDataPolicy;
import com.up91.android.exercise.view.fragment.AnswerCardFragment.AnswerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * Description：试卷答题卡
 */
public class PaperAnswerCardDialogFragment extends TrackAssistDialogFragment implements View.OnClickListener {

    private AnswerCardAdapter2 answerCardAdapter;
    private TextView submitView;

    /**
     * Source of the answer states and of the commit action; when it is null, onBaseCreate stops
     * before any view is bound.
     */
    private IDataPolicy dataPolicy;
    private int totalCount;
    /**
     * Keyed by question index as a decimal string ("0", "1", ...), fetched once from dataPolicy in
     * loadAnswerCard.
     */
    private HashMap<String, AnswerState> answerStates;
    private ExerciseType exerciseType;
    private int currentPosition;
    private PaperInfo paperInfo;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    //是否是主观题，是否要打分
    private boolean showScoreButton;
    /**
     * Alternates a part title String with that part's List<AnswerItem>. Once the adapter holds it,
     * it is cleared and refilled in place so that notifyDataSetChanged sees the new entries.
     */
    private List<Object> listItems;
    private ListView answerListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.Transparent_full_screen);
    }

    public static PaperAnswerCardDialogFragment newInstance(ExerciseType exerciseType, IDataPolicy dataPolicy,
                                                            int count, int currentPosition, PaperInfo paperInfo, boolean showScoreButton) {
        PaperAnswerCardDialogFragment fragment = new PaperAnswerCardDialogFragment();
        // Set directly on the instance, unlike the other values, which travel in the arguments
        // bundle.
        fragment.showScoreButton = showScoreButton;
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXERCISE_TYPE", exerciseType);
        bundle.putSerializable("ANSWER_CARD_DATA_POLICY", dataPolicy);
        bundle.putInt("ANSWER_CARD_QUESTION_TOTAL_COUNT", count);
        bundle.putInt("ANSWER_CARD_CURRENT_POSITION", currentPosition);
        bundle.putSerializable("PAPER_INFO", paperInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns false only when the data policy is missing; the missing ints read as 0 and the other
     * objects as null.
     */
    private boolean readArguments() {
        Bundle bundle = getArguments();
        dataPolicy = (IDataPolicy) bundle.getSerializable("ANSWER_CARD_DATA_POLICY");
        totalCount = bundle.getInt("ANSWER_CARD_QUESTION_TOTAL_COUNT");
        exerciseType = (ExerciseType) bundle.getSerializable("EXERCISE_TYPE");
        currentPosition = bundle.getInt("ANSWER_CARD_CURRENT_POSITION");
        paperInfo = (PaperInfo) bundle.getSerializable("PAPER_INFO");
        if (dataPolicy == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        boolean b = readArguments();
        if (!b) {
            return;
        }
        // bindViews must run before loadAnswerCard, which sets submitView's visibility and fills
        // answerListView.
        bindViews();
        bindClickListeners();
        loadAnswerCard();
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    private void bindClickListeners() {
        submitView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void loadAnswerCard() {
        listItems = new ArrayList<>();
        List<AnswerItem> answerItemList = new ArrayList<AnswerItem>();
        if (answerStates == null && dataPolicy != null) {
            answerStates = dataPolicy.getAnswerStateMap();
        }
        if (answerStates != null) {
            // A missing key yields a null state, so unanswered questions still get an item with
            // state null.
            for (int i = 0; i < totalCount; i++) {
                AnswerState state = answerStates.get(String.valueOf(i));
                AnswerItem item = new AnswerItem();
                // Only RIGHT items are skipped here, so null-state (unanswered) items stay in the
                // wrong-answer list.
                if (exerciseType == ExerciseType.RACE_WRONG_EXPLAIN) {
                    // 过滤出错题
                    if (state != AnswerState.RIGHT) {
                        item.index = i;
                        item.state = state;
                        answerItemList.add(item);
                    }
                } else {
                    item.index = i;
                    item.state = state;
                    answerItemList.add(item);
                }
                // A skipped item never reaches the list, so the current flag matters only for kept
                // items.
                if (i == currentPosition) {
                    item.current = true;
                }
            }
        }

        if (exerciseType == ExerciseType.RACE_WRONG_EXPLAIN
                || exerciseType == ExerciseType.RACE_ALL_EXPLAIN) {
            submitView.setVisibility(View.GONE);
        }

        // For example, with 5 questions and states RIGHT at 0 and 3, the wrong-answer path hands
        // items 1, 2 and 4 to the task. The task removes the right-answered ids from the part
        // lists so that part sizes add up to 3.
        if (exerciseType == ExerciseType.RACE_WRONG_EXPLAIN) {
            AnswerCardLoadTask loadTask = new AnswerCardLoadTask(answerItemList);
            loadTask.execute();
        } else if (exerciseType == ExerciseType.PAPER_EXPLAIN) {
            filterSubjectAnswers(answerItemList);
        } else {
            buildAnswerCardAdapter(answerItemList);
        }

        // Runs after the hide above, so score mode always shows the button; onClick compares
        // against this label to tell the two modes apart.
        if (showScoreButton) {
            submitView.setVisibility(View.VISIBLE);
            submitView.setText(getString(R.string.commit_subject_score));
        }
    }

    //过滤主观题
    private void filterSubjectAnswers(List<AnswerItem> answerItemList) {
        //1,过滤主观题
        QueryCondition queryCondition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
                .and("serialId", CommonConfig.screenHeight);
        // Reads the locally stored Question rows for the current user and serial id and keeps the
        // ids of subjective questions. If there are none, the method returns before building an
        // adapter, so the card stays empty.
        List<Question> questions = new Select().from(Question.class)
                .where(queryCondition.getSelection(), queryCondition.getSelectionArgs())
                .execute();
        List<Integer> subjectQuestionIds = new ArrayList<>();
        for (Question q : questions) {
            if (q.isSubjectQuestion()) {
                subjectQuestionIds.add(q.getQuestionId());
            }
        }
        if (subjectQuestionIds.size() <= 0) {
            return;
        }
        //2,取出主观题的总题索引，现在answerItemList是全部题目索引
        List<Integer> allQuestionIds = new ArrayList<>();
        // Position i in the paper's question id list is taken to match answerItemList.get(i), so
        // answerItemList must have an item for every question id.
        allQuestionIds.addAll(paperInfo.getQuestionIds());
        List<AnswerItem> subjectAnswerItemList = new ArrayList<>();
        // For example, ids [11, 12, 13] with subjective {12} give subjectAnswerItemList = [item at
        // index 1].
        for (int i = 0; i < allQuestionIds.size(); i++) {
            Integer value = allQuestionIds.get(i);
            if (subjectQuestionIds.contains(value)) {
                subjectAnswerItemList.add(answerItemList.get(i));
            }
        }
        //删除主观题索引
        for (int i = 0; i < subjectQuestionIds.size(); i++) {
            int value = subjectQuestionIds.get(i);
            if (allQuestionIds.contains(value)) {
                // The argument is an Integer, so List.remove(Object) drops that id's first
                // occurrence rather than an index. Continuing the example, this leaves [11, 13],
                // the objective ids.
                allQuestionIds.remove(subjectQuestionIds.get(i));
            }
        }
        if (allQuestionIds.size() <= 0) {
            //主观题也没有客观题
            buildAnswerCardAdapter(subjectAnswerItemList);
            return;
        }

        // 从各题型分类中去掉客观题
        HashMap<String, List<Integer>> map = paperInfo.getPaperPartQuestionCategory();
        List<String> titles = paperInfo.getPaperPartTitle();
        // Removes each objective id from whichever part list holds it, which edits paperInfo's
        // shared map. buildAnswerCardAdapter then counts only subjective questions per part,
        // matching subjectAnswerItemList.
        for (int i = 0; i < allQuestionIds.size(); i++) {
            if (titles != null && titles.size() > 0) {
                for (int j = 0; j < titles.size(); j++) {
                    List<Integer> values = map.get(titles.get(j));
                    if (values != null && values.size() > 0) {
                        if (values.contains(allQuestionIds.get(i))) {
                            values.remove(allQuestionIds.get(i));
                            continue;
                        }
                    }
                }
            }
        }
        buildAnswerCardAdapter(subjectAnswerItemList);
    }


    private void bindViews() {
        answerListView = (ListView) getView().findViewById(R.id.lv_paper_answer_card);
        submitView = (TextView) getView().findViewById(R.id.tv_submit);
        headerLayout = (RelativeLayout) getView().findViewById(R.id.layout_header);
        // The header with its back button is forced visible whatever the layout's default.
        headerLayout.setVisibility(View.VISIBLE);
        backButton = (ImageButton) getView().findViewById(R.id.ib_back);
    }

    /**
     * 构建答题卡
     */
    private void buildAnswerCardAdapter(List<AnswerItem> answerList) {
        // An empty list, a null paper or an empty title list leaves the card as it was.
        if (answerList == null || answerList.size() <= 0) {
            return;
        }
        if (paperInfo == null) {
            return;
        }
        if (listItems != null) {
            listItems.clear();
        } else {
            listItems = new ArrayList<>();
        }
        List<String> partTitles = paperInfo.getPaperPartTitle();
        if (partTitles == null || partTitles.size() <= 0) {
            return;
        }
        List<AnswerItem> pagerAnswerList = new ArrayList<AnswerItem>();
        // pagerAnswerList only tracks the running offset into answerList. For example, parts A(2),
        // B(0) and C(3) over 5 items give A → items 0–1 and C → items 2–4, while B's title is
        // omitted.
        for (int i = 0; i < partTitles.size(); i++) {
            // Every title must have a category entry, and the part sizes together must not exceed
            // answerList's size, or subList throws.
            int count = paperInfo.getPaperPartQuestionCategory().get(partTitles.get(i)).size();
            if (count > 0) {
                listItems.add(partTitles.get(i));
                listItems.add(answerList.subList(pagerAnswerList.size(), pagerAnswerList.size() + count));
            }
            pagerAnswerList.addAll(answerList.subList(pagerAnswerList.size(), pagerAnswerList.size() + count));
        }
        // The first build hands listItems to a new adapter; later builds only notify it, since
        // listItems was refilled in place.
        if (answerCardAdapter == null) {
            answerCardAdapter = new AnswerCardAdapter2(getActivity(), exerciseType, listItems, itemClickListener);
            answerListView.setAdapter(answerCardAdapter);
        } else {
            answerCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_paper_answer_sheet;
    }

    /***
     * 内部Item点击事件
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //算出题目的position,根据pagerTitle算出当前的position
            String pagerTitle = (String) parent.getTag();
            // The parent's tag is expected to hold the part title. If the title is not found,
            // indexOf gives -1, the loop is skipped, and only position + 1 is posted.
            int index = paperInfo.getPaperPartTitle().indexOf(pagerTitle);
            HashMap<String, List<Integer>> categories = paperInfo.getPaperPartQuestionCategory();
            int count = 0;
            if (categories != null && categories.size() > 0) {
                for (int i = 0; i < index; i++) {
                    count += categories.get(paperInfo.getPaperPartTitle().get(i)).size();
                }
            }
            // The posted value is 1-based across the whole paper. For example, with parts of 3 and
            // 4 questions, tapping position 1 in the second part posts 3 + 1 + 1 = 5.
            EventBus2.postEvent("QUESTION_CHANGE_POSITION", count + position + 1);
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            // Score mode is recognised only by the label set in loadAnswerCard.
            if (submitView.getText().toString().equals(getString(R.string.commit_subject_score))) {
                EventBus2.postEvent("COMMIT_USER_ANSWER", CommitDialogType.CLICK_COMMIT);
                dismissAllowingStateLoss();
            } else {
                if (dataPolicy != null) {
                    dataPolicy.doCommit(getActivity(), totalCount);
                }
            }
        } else if (v.getId() == R.id.ib_back) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Closes the card whenever a COMMIT_USER_ANSWER event arrives on the bus.
     */
    @ReceiveEvents(name = "COMMIT_USER_ANSWER")
    private void commitUserAnswer() {
        dismissAllowingStateLoss();
    }


    /**
     * call() prunes the part map and onSuccess rebuilds the card from the items captured in the
     * constructor, so the slicing uses the pruned part sizes.
     */
    private class AnswerCardLoadTask extends SafeAsyncTask2 {

        /**
         * Replaced by the constructor's argument.
         */
        private List<AnswerItem> answerItems = new ArrayList<>();

        @Override
        public Object call() throws Exception {
            return clearAnsweredParts();
        }

        @Override
        protected void onSuccess(Object result) throws Exception {
            refreshAnswerCard((Void) result);
        }

        public AnswerCardLoadTask(List<AnswerItem> answerItems) {
            this.answerItems = answerItems;
        }

        /**
         * 从各题型分类中去掉已经做对的题。
         */
        public Void clearAnsweredParts() throws Exception {
            //获取都有哪些做对的题

            List<UserAnswer> userAnswers = ExerciseDataManager.getUserAnswers();

            // With no stored answers nothing is pruned, but onSuccess still builds the card with
            // the unpruned part sizes.
            if (userAnswers == null || userAnswers.size() <= 0) {
                return null;
            }
            List<Integer> qids = new ArrayList<>();
            for (UserAnswer ua : userAnswers) {
                // Only RIGHT answers are collected, mirroring the RIGHT filter in loadAnswerCard.
                if (ua.getAnswerState() == AnswerState.RIGHT) {
                    qids.add(ua.getQuestionId());
                }
            }
            if (qids == null || qids.size() <= 0) {
                return null;
            }
            HashMap<String, List<Integer>> map = paperInfo.getPaperPartQuestionCategory();
            List<String> titles = paperInfo.getPaperPartTitle();
            // Each right-answered id is removed by value from its part list in paperInfo's map, so
            // the part sizes shrink to the wrong or unanswered count.
            for (int i = 0; i < qids.size(); i++) {
                if (titles != null && titles.size() > 0) {
                    for (int j = 0; j < titles.size(); j++) {
                        List<Integer> values = map.get(titles.get(j));
                        if (values != null && values.size() > 0) {
                            if (values.contains(qids.get(i))) {
                                values.remove(qids.get(i));
                                continue;
                            }
                        }
                    }
                }
            }
            return null;
        }

        protected void refreshAnswerCard(Void result) throws Exception {
            // Calls the parent's onSuccess before building the card from the stored items.
            super.onSuccess(result);
            buildAnswerCardAdapter(answerItems);
        }
    }

}
