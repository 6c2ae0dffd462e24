/*
 * Backs a RecyclerView that shows a summary header at position 0, followed by a flat list of
 * AnswerSpreadData rows that form a tree of levels. Index 0 of items is a placeholder:
 * onBindViewHolder fills the header from refreshQuestion instead, and every row position indexes
 * items directly. Expanding inserts a child list right after its parent, collapsing scans forward
 * and removes the parent's descendants, and updateItem merges fresh data into an existing row.
 * While binding a row, the adapter writes first and last flags, a background type and a list of
 * related rows back into that row's data, which the item view then reads.
 */
package com.hy.up91.android.edu.view.main.v2.itemview.refreshquestion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.callback.SpreadDataCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.Bank;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.view.activity.BrushExerciseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 ：刷题知识点列表适配器，第0项为头部<br>
 */
public class RefreshQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int typeHeader = 0;
    private final int typeItem = 1;
    private List<AnswerSpreadData> items;
    private RefreshQuestion refreshQuestion;
    private Context context;
    private List<Bank> banks;
    private Course course;
    /**
     * Both listeners are handed to each item view when it is created, so set them before the
     * RecyclerView creates holders; views created earlier keep the old listeners.
     */
    private AnswerSpreadItemView.ExpandStateListener expandStateListener;
    private SpreadDataCallback rightButtonListener;

    public RefreshQuestionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        // Placeholder at index 0, so that row positions line up with the header row.
        this.items.add(new AnswerSpreadData());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? typeHeader : typeItem;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public final void setBanks(List<Bank> banks) {
        // Keeps at most the first two banks; a list of two or fewer is stored by reference as it
        // is.
        if (banks.size() > 2) {
            this.banks = new ArrayList<>();
            this.banks.add(banks.get(0));
            this.banks.add(banks.get(1));
        } else {
            this.banks = banks;
        }
    }

    public final void setExpandStateListener(AnswerSpreadItemView.ExpandStateListener expandStateListener) {
        this.expandStateListener = expandStateListener;
    }

    public final void setRightButtonListener(SpreadDataCallback rightButtonListener) {
        this.rightButtonListener = rightButtonListener;
    }

    public void setShowLoading(boolean isShowLoading) {
    }

    /**
     * A non-empty current list is cleared and refilled in place; otherwise the caller's list
     * itself becomes the backing list. Position 0 is always drawn as the header, so the first
     * element given is never shown as a row. No change notification is sent.
     */
    public void setItems(List<AnswerSpreadData> items) {
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = items;
        }
    }

    /**
     * The placeholder counts, so this is true right after construction.
     */
    public boolean hasData() {
        return items != null && items.size() > 0;
    }

    /**
     * The row is found by equals, and rows not in the list are ignored. After the merge, a
     * collapsed row that can expand stores the new children for a later expand, while an expanded
     * one recurses into each child so that visible child rows are updated too. Each call that
     * finds its row redraws the whole list.
     */
    public void updateItem(AnswerSpreadData item) {
        if (!items.contains(item)) return;
        int itemIndex = items.indexOf(item);
        AnswerSpreadData parentData = items.get(itemIndex);
        parentData.updateData(item);
        if (parentData.isExpandAble()) {
            List<AnswerSpreadData> childs = item.getChildren();
            if (!parentData.isExpanded()) {
                parentData.setChildren(childs);
            } else {
                for (AnswerSpreadData spreadData : childs) {
                    updateItem(spreadData);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setRefreshQuestion(RefreshQuestion refreshQuestion) {
        if (refreshQuestion != null) {
            this.refreshQuestion = refreshQuestion;
        }
    }

    /**
     * Item rows are built in code, with their listeners and BrushExerciseActivity as target. Any
     * other view type gets the inflated header layout, created without attaching it to the parent,
     * as RecyclerView requires.
     */
    public RefreshViewHolder createHolder(ViewGroup parent, int viewType) {

        if (viewType == typeItem) {
            AnswerSpreadItemView view = new RefreshKnowledgePointItemView(context);
            view.setTarget(BrushExerciseActivity.class);
            view.setItemExpandStateListener(expandStateListener);
            view.setItemRightButtonClickListener(rightButtonListener);
            return new RefreshViewHolder(view);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.refresh_question_view_header_v2, parent, false);
        return new RefreshViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RefreshViewHolder hol = (RefreshViewHolder) holder;
        if (position == 0) {
            // The header stays unbound until setRefreshQuestion has supplied a non-null value.
            if (this.refreshQuestion == null) return;
            bindHeader(hol);
        } else {
            AnswerSpreadData answerSpreadData = items.get(position);
            int itemCount = items.size();
            // Here these flags are only ever set to true; expandItem and collapseItem clear the
            // last-row flag on the tail before changing the list.
            if (position == itemCount - 1) {
                answerSpreadData.setIsLastNote(true);
            }
            if (position == 1) {
                answerSpreadData.setFirstNote(true);
            }

            // Only rows below level 1 get a background type, recomputed from the row after them.
            if (!(answerSpreadData.getLevel() == 1)) {
                updateBackgroundType(answerSpreadData, position);
            }

            // Computed once per row, it collects later rows that share its parent id, shallower
            // rows under the same top parent, and level-1 rows under a different top parent. For a
            // level-2 row with top parent 7, a later level-1 row with top parent 9 is included,
            // and so is one with top parent 7.
            if (answerSpreadData.getNodeLevelData() == null) {
                List<AnswerSpreadData> childs = new ArrayList<>();
                int itemPosition = position + 1;
                while (itemPosition < items.size()) {
                    if (items.get(itemPosition).getParentId() == answerSpreadData.getParentId()
                            || (items.get(itemPosition).getLevel() < answerSpreadData.getLevel() && items.get(itemPosition).getTopParentId() == answerSpreadData.getTopParentId())
                            || (items.get(itemPosition).getLevel() == 1 && items.get(itemPosition).getTopParentId() != answerSpreadData.getTopParentId())) {
                        childs.add(items.get(itemPosition));
                    }
                    itemPosition++;
                }
                answerSpreadData.setNodeLevelData(childs);
            }

            if (hol.pointItemView != null) {
                // A row is drawn highlighted whenever a course has been set.
                hol.pointItemView.bindData(answerSpreadData, this.course != null);
            }
        }
    }

    /**
     * Rates of zero or less show "-", and a positive rate is put as text into the
     * correct_rate_refresh string; the answered and total counts come from the question's own
     * summary row.
     */
    protected void bindHeader(RefreshViewHolder holder) {
        String percent;
        int correctRate = refreshQuestion.getCorrectRate();
        percent = (correctRate > 0) ? AppContextHolder.getString(R.string.correct_rate_refresh, String.valueOf(correctRate)) : "-";
        String masterRate;
        int userKnowledgePointMastery = refreshQuestion.getMasterRate();
        masterRate = (userKnowledgePointMastery > 0) ? AppContextHolder.getString(R.string.correct_rate_refresh, String.valueOf(userKnowledgePointMastery)) : "-";
        int hasAnswerCount = refreshQuestion.getAnswerSpreadData().getAnswerCount();
        int totalCount = refreshQuestion.getAnswerSpreadData().getTotalCount();

        holder.hasAnswerView.setText(AppContextHolder.getString(R.string.refresh_has_answer_total, hasAnswerCount, totalCount));
        holder.masterRateView.setText(masterRate);
        holder.correctRateView.setText(percent);
    }

    /**
     * Builds a detached copy of a row, plus copies of the later rows counted as its relatives,
     * chosen by level. Level 1 takes rows with the same parent id, level 2 also takes every
     * level-1 row, and level 3 also takes level-2 rows under the same top parent. Each copy gets
     * its bank id set explicitly after cloneData. If the row is not in the list, indexOf gives -1
     * and the scan starts at index 0.
     */
    public AnswerSpreadData copyWithChildren(AnswerSpreadData data) {
        int dataIndex = items.indexOf(data);
        int dataPosition = dataIndex + 1; //数据的下一个子树的位置
        int itemCount = items.size();
        List<AnswerSpreadData> childs = new ArrayList<>();
        List<AnswerSpreadData> validItems = items.subList(dataPosition, itemCount);
        int level = data.getLevel();
        for (AnswerSpreadData childData : validItems) {
            if (level == 1) {
                if (childData.getParentId() == data.getParentId()) {
                    AnswerSpreadData copyData = new AnswerSpreadData();
                    copyData.cloneData(childData);
                    copyData.setBankId(childData.getBankId());
                    childs.add(copyData);
                }
            }
            else if (level == 2) {
                if (childData.getParentId() == data.getParentId() || childData.getLevel() == 1) {
                    AnswerSpreadData copyData = new AnswerSpreadData();
                    copyData.cloneData(childData);
                    copyData.setBankId(childData.getBankId());
                    childs.add(copyData);
                }
            }
            else if (level == 3) {
                if (childData.getParentId() == data.getParentId() || childData.getLevel() == 1 || (childData.getLevel() == 2 && childData.getTopParentId() == data.getTopParentId())) {
                    AnswerSpreadData copyData = new AnswerSpreadData();
                    copyData.cloneData(childData);
                    copyData.setBankId(childData.getBankId());
                    childs.add(copyData);
                }
            }
        }
        AnswerSpreadData copiedData = new AnswerSpreadData();
        copiedData.cloneData(data);
        copiedData.setBankId(data.getBankId());
        if (childs.size() > 0) {
            copiedData.setNodeLevelData(childs);
        }
        return copiedData;
    }

    /**
     * The type is 2 when the next row shares the parent id or the top parent id, and 3 otherwise;
     * the final row is always type 3. The item view shows both dividers for type 2 and only the
     * upper one for type 3.
     */
    private void updateBackgroundType(AnswerSpreadData answerSpreadData, int position) {
        int itemNextPosition = position + 1;
        if (itemNextPosition == items.size()) {
            answerSpreadData.setBackgroupType(3);
        } else {
            if (items.get(itemNextPosition).getParentId() == answerSpreadData.getParentId() || answerSpreadData.getTopParentId() == items.get(itemNextPosition).getTopParentId()) {
                answerSpreadData.setBackgroupType(2);
            } else {
                answerSpreadData.setBackgroupType(3);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The children are inserted right after item, which is located by equals. An empty child list
     * instead marks the row as unable to expand and redraws only that row. The tail's last-row
     * flag is cleared first, because the tail may move.
     */
    public void expandItem(AnswerSpreadData item, List<AnswerSpreadData> data) {
        items.get(items.size() - 1).setIsLastNote(false);
        int indexOfItem = items.indexOf(item);
        if (data.size() > 0) {
            AnswerSpreadData expandData = item;
            expandData.setIsExpanded(true);
            items.addAll(indexOfItem + 1, data);
            notifyDataSetChanged();
        } else {
            AnswerSpreadData myData = item;
            myData.setExpandAble(false);
            notifyItemChanged(indexOfItem);
        }
    }

    public void collapseItem(AnswerSpreadData item) {
        // Scans forward from the row after item, collecting rows that belong to its subtree. The
        // scan stops at a row of the same or a shallower level or at the last-node row, and nested expanded rows
        // are marked collapsed along the way.
        int itemPosition = items.indexOf(item) + 1;
        List<AnswerSpreadData> removingChilds = new ArrayList<>(); //展开的项下面不一定都是子项，需要过滤一下
        while (itemPosition < items.size()) {
            AnswerSpreadData currentItem = items.get(itemPosition);
            // For a level-1 row, descendants are matched by a top parent id equal to the row's
            // catalog id; deeper rows match by a shared top parent id and a greater level.
            // Collapsing level-1 catalog 12, for example, collects the following rows whose top
            // parent is 12.
            if (item.getLevel() == 1) {
                if (currentItem.getTopParentId() == item.getCatalogId()) {
                    removingChilds.add(currentItem);
                }
            } else if (item.getTopParentId() == currentItem.getTopParentId() && item.getLevel() < currentItem.getLevel()) {
                removingChilds.add(currentItem);
            }
            // The stop check runs after collecting, so the row that ends the scan is itself
            // removed if it matched.
            if (currentItem.getLevel() <= item.getLevel() || currentItem.isLastNote()) {  //遇到同等级条目或最后一项时停止
                break;
            }
            if (currentItem.isExpandAble()) {
                if (currentItem.isExpanded()) {
                    currentItem.setIsExpanded(false);
                }
            }
            itemPosition += 1;
        }
        items.get(items.size() - 1).setIsLastNote(false);
        // removeAll drops every element equal to a collected row; the removal is then reported as
        // a range that starts right after item and has the length of the collected list.
        items.removeAll(removingChilds);
        item.setIsExpanded(false);
        notifyItemRangeRemoved(items.indexOf(item) + 1, removingChilds.size());
        notifyItemChanged(items.indexOf(item));
    }

    /**
     * Linear scan that returns the first row with that catalog id, or null when none matches; the
     * header placeholder is scanned too.
     */
    public AnswerSpreadData findByCatalogId(int catalogId) {
        AnswerSpreadData parentAnswerSpreadData = null;
        for (AnswerSpreadData data : items) {
            if (data.getCatalogId() == catalogId) {
                parentAnswerSpreadData = data;
                break;
            }
        }
        return parentAnswerSpreadData;
    }

    public class RefreshViewHolder extends RecyclerView.ViewHolder {
        RefreshKnowledgePointItemView pointItemView;
        TextView correctRateView;
        TextView hasAnswerView;
        TextView masterRateView;
        TextView hasPastDueView;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            // Item views are kept by direct reference; any other view is treated as the header,
            // and its text views are looked up.
            if (itemView instanceof RefreshKnowledgePointItemView)
                this.pointItemView = (RefreshKnowledgePointItemView) itemView;
            else
                bindViews(itemView);
        }

        private void bindViews(View parent) {
            correctRateView = findView(parent, R.id.tv_correct_rate);
            hasAnswerView = findView(parent, R.id.tv_has_answer);
            masterRateView = findView(parent, R.id.tv_master_rate);
            hasPastDueView = findView(parent, R.id.tv_has_past_due);
        }

        /**
         * Returns the child cast to whatever type the caller assigns it to; a ClassCastException
         * caught here is logged and then rethrown.
         */
        public final <E extends View> E findView(View parent, int viewId) {
            try {
                E view = (E) parent.findViewById(viewId);
                return view;
            } catch (ClassCastException ex) {
                Log.e(RefreshQuestionAdapter.class.getSimpleName(), "Could not cast View to concrete class.", ex);
                throw ex;
            }
        }
    }
}
