/*
 * Builds the answer-card grid, with one numbered cell for each question id in the paper, grouped
 * under sticky headers taken from the paper's structure sections. getCount and getItem walk the
 * flat id list, while getNumHeaders and getCountForHeader walk the structure list, so the section
 * sizes are expected to add up to the id list size for cells to fall under the right header. Each
 * cell gets its shown number, a remark flag and a background chosen by answer result and by
 * whether it is the paper's current position. Taps go to the supplied listener, with the grid
 * position stored as the view tag.
 */
package com.nd.up91.module.exercise.view;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.data.AnswerResult;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.PaperStructure;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.utils.HtmlUtils;
import com.nd.up91.module.exercise.view.widget.CustomAnswerSheetItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.List;

/**
 * 答题卡页面适配器
 */
public class AnswerCardAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private FragmentActivity activity;
    private Paper paper;
    private LayoutInflater inflater;
    /**
     * Grid positions in getView and getItem index this list directly; a null list gives zero
     * cells.
     */
    private List<Integer> questionIds;  //题目的id
    private View.OnClickListener clickListener;
    /**
     * One entry per sticky header; each section's own question id list decides how many cells sit
     * under it.
     */
    private List<PaperStructure> structures;

    @Override
    public Object getItem(int position) {
        return getQuestionId(position);
    }

    public AnswerCardAdapter(FragmentActivity activity, Paper paper, View.OnClickListener listener) {
        this.activity = activity;
        this.paper = paper;
        this.clickListener = listener;
        inflater = LayoutInflater.from(activity);
        questionIds = paper.getQuestionIds();
        structures = paper.getStructure();
    }

    @Override
    public int getCount() {
        return questionIds == null ? 0 : questionIds.size();
    }

    public Integer getQuestionId(int index) {
        return questionIds.get(index);
    }

    @Override
    public int getCountForHeader(int headerPosition) {
        // The header size is taken from the section's question ids rather than from a stored
        // count.
        return structures.get(headerPosition).getQuestionIds().size();
    }

    @Override
    public int getNumHeaders() {
        return structures.size();
    }

    @Override
    public View getHeaderView(int headerPosition, View copybookView, ViewGroup headerViewGroup) {
        HeaderViewHolder holder;
        if (copybookView == null)
        {
            copybookView = inflater.inflate(R.layout.list_item_answer_card_title, null);
            holder = new HeaderViewHolder();
            holder.title = (TextView) copybookView.findViewById(R.id.tv_answer_card_header);
            copybookView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) copybookView.getTag();
        }

        String title = structures.get(headerPosition).getTitle();
        if (!TextUtils.isEmpty(title))
        {
            HtmlUtils.setHtmlText(holder.title, 0, title, activity);
        }

        return copybookView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
        {
            view = inflater.inflate(R.layout.list_item_exercise_card_num, null);
        }

        int questionId = getQuestionId(i);
        int currentIndex = paper.getCurrentIndex();
        PaperStatus paperStatus = paper.getState();

        CustomAnswerSheetItem tvCardItem = (CustomAnswerSheetItem) view.findViewById(R.id.tv_card_item);
        // The label comes from the question's show index, not the grid position, plus one so the
        // first shown question reads 1 instead of 0.
        tvCardItem.setText(String.valueOf(paper.getShowIndexByQid(questionId) + 1));
        tvCardItem.setOnClickListener(clickListener);
        // The grid position is stored as the tag so ExerciseCardPopupWindow.onClick can read it
        // back and jump to that page.
        tvCardItem.setTag(i);

        Question question = paper.getQuestionByQid(questionId);
        UserAnswer userAnswer = paper.getUserAnswerByQid(questionId);
        if (userAnswer != null)
        {
            tvCardItem.setFlagBitmap(userAnswer.isRemark() ? R.drawable.ic_exercise_card_flag : 0);
        }

        AnswerResult result = AnswerResult.UNDO;
        if (question != null)
        {
            result = paper.checkUserAnswerResult(userAnswer);
            // Until the paper is in check state, any answered question is shown as RIGHT, so only
            // answered versus unanswered is visible. For example, a wrong answer before checking
            // still gets the right-answer background.
            if (!paperStatus.isPaperCheck() && result != AnswerResult.UNDO)
            {
                result = AnswerResult.RIGHT;
            }

            if (result == AnswerResult.RIGHT)
            {
                // The current-selector variants are used when the paper's current index equals
                // this cell's grid position.
                tvCardItem.setBackgroundResource(currentIndex == i ? R.drawable.bg_card_item_right_current_selector : R.drawable.bg_card_item_right_selector);
            }
            else if (result == AnswerResult.ERROR)
            {
                tvCardItem.setBackgroundResource(currentIndex == i ? R.drawable.bg_card_item_wrong_current_selector : R.drawable.bg_card_item_wrong_selector);
            }
            else
            {
                tvCardItem.setBackgroundResource(currentIndex == i ? R.drawable.bg_card_item_undo_current_selector : R.drawable.bg_card_item_undo_selector);
            }
        }

        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the header's title view in the view tag so recycled headers skip findViewById.
     */
    protected class HeaderViewHolder
    {
        public TextView title;
    }
}
