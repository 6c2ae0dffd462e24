/*
 * Draws one row of a wrong-question knowledge tree, with a completion-spread bar, and sends taps
 * to two separate callbacks. bindData sets the icon, the card segment and the top margin from the
 * node's level, expand flags, background type and a first-row flag. It then sums the node's Spread
 * entries by type into the area view and records a local expand state. onClick needs bindData to
 * have run and both listeners to be set, since it calls them without null checks: the right-button
 * callback for exercise taps and the expand listener for toggles.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.view.callback.SpreadDataCallback;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ErrowAreaView;
import com.up591.android.R;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.service.model.Spread;

public class ErrowKnowledgeItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives exercise taps from the icon and from rows that cannot expand; set through
     * setItemRightButtonClickListener.
     */
    protected SpreadDataCallback rightButtonClickListener;

    private ImageView iconView;
    private TextView nameView;
    private TextView questionCountView;
    private ErrowAreaView areaView;
    private RelativeLayout rootLayout;
    private View lineAbove;
    private View lineBelow;
    private ImageView exerciseIcon;

    private ExpandStateListener expandStateListener;
    private int level;
    private Context context;
    /**
     * 0 collapsed, 1 expanded, 2 not expandable; set by bindData and toggled by onClick.
     */
    private int expandState;
    /**
     * Background codes for updateBackground; code 3 ("below") is written as a literal.
     */
    private final int fullState = 0;
    private final int aboveState = 1;
    private final int middleState = 2;
    private ErrowQuestionKnowledge knowledge;

    public ErrowKnowledgeItemView(Context context) {
        super(context);
        this.context = context;
        getView();
    }

    private void getView() {
        // Inflated with attachment, so the row's views become children of this layout.
        LayoutInflater.from(context).inflate(R.layout.errow_knowledge_point_item, this, true);
        setPadding(DensityUtil.dpToPx(context, 8f), 0, DensityUtil.dpToPx(context, 8f), 0);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_knowledge_item_root);
        iconView = (ImageView) findViewById(R.id.iv_instructions_icon);
        nameView = (TextView) findViewById(R.id.tv_knowledge_point_name);
        lineAbove = findViewById(R.id.line_above);
        lineBelow = findViewById(R.id.line_below);
        // The count text and the spread bar are both filled from the node in bindData.
        questionCountView = (TextView) findViewById(R.id.tv_errow_question_count);
        areaView = (ErrowAreaView) findViewById(R.id.eav);
        exerciseIcon = (ImageView) findViewById(R.id.iv_errow_exercise);
    }

    /**
     * The first flag suppresses the 4dp top margin that level-1 rows otherwise get, so the first
     * card sits flush with the top of the list.
     */
    public void bindData(ErrowQuestionKnowledge knowledge, boolean first) {
        // Rows here are 80dp tall, taller than catalogue rows, to fit the spread bar.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.convertDpToPx(context, 80));
        this.knowledge = knowledge;
        bindClickListeners();
        level = knowledge.getLevel();
        // Expanded level-1 nodes open a card (above segment); collapsed ones are a whole card
        // (full segment).
        if (knowledge.isExpandAble()) {
            if (level == 1) {
                if (knowledge.isExpanded()) {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded1));
                    updateBackground(aboveState);
                } else {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable1));
                    updateBackground(fullState);
                }
                if (!first) {
                    layoutParams.setMargins(0, CommonUtils.convertDpToPx(context, 4), 0, 0);
                }
            } else if (level == 2) {
                if (knowledge.isExpanded()) {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded2));
                    updateBackground(middleState);
                } else {
                    // Collapsed level-2 and level-3 nodes continue the card when the background
                    // type is 2, and otherwise end it with the below segment.
                    if (knowledge.getBackgroupType() == 2) {
                        updateBackground(middleState);
                    } else {
                        updateBackground(3);
                    }
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable2));
                }
            } else if (level == 3) {
                if (knowledge.isExpanded()) {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded3));
                    updateBackground(middleState);
                } else {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable3));
                    if (knowledge.getBackgroupType() == 2) {
                        updateBackground(middleState);
                    } else {
                        updateBackground(3);
                    }
                }
            }
        } else {
            // Level 4 shares the level-3 icon; other levels outside 1 to 4 keep the previous icon.
            if (level == 1) {
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand1));
                if (!first) {
                    layoutParams.setMargins(0, CommonUtils.convertDpToPx(context, 4), 0, 0);
                }
            } else if (level == 2) {
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand2));
            } else if (level == 3) {
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand3));
            } else if (level == 4) {
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand3));
            }
            // Type 2 means a middle segment at any level; otherwise level 1 is a full card and
            // deeper levels close the card.
            if (knowledge.getBackgroupType() == 2) {
                updateBackground(middleState);
            } else {
                if (knowledge.getLevel() == 1) {
                    updateBackground(0);
                } else {
                    updateBackground(3);
                }
            }
        }
        //设置完成状态
        if (knowledge.getSpread() != null) {
            // Counts are taken by type: 1 fills full, 2 fills only, 3 fills part. Unknown types
            // are ignored, and a later entry of the same type overwrites an earlier one. Example:
            // entries (type 1, count 5) and (type 3, count 2) give setSpreadData(5, 0, 2, total).
            int full = 0, only = 0, part = 0;
            for (Spread item : knowledge.getSpread()) {
                if (item.getType() == 1) {
                    full = item.getCount();
                } else if (item.getType() == 2) {
                    only = item.getCount();
                } else if (item.getType() == 3) {
                    part = item.getCount();
                }
            }
            areaView.setSpreadData(full, only, part, knowledge.getTotalCount());
            // A previous bind with no spread data hides the bar, so it is shown again here.
            if (areaView.getVisibility() == View.GONE) {
                areaView.setVisibility(View.VISIBLE);
            }
        } else {
            areaView.setVisibility(View.GONE);
        }
        nameView.setText(knowledge.getTitle() + " ");
        // The total is turned into a string so setText does not read the int as a resource id.
        questionCountView.setText(knowledge.getTotalCount() + "");
        if (!knowledge.isExpandAble()) {
            expandState = 2; //无需展开
        } else if (knowledge.isExpanded()) {
            expandState = 1; //已经展开
        } else {
            expandState = 0; //折叠状态
        }
        // The size and margin go on the inner root layout.
        rootLayout.setLayoutParams(layoutParams);
    }


    /**
     * @param type 0-full 1-above 2-middle 3-below
     */
    private void updateBackground(int type) {
        // Each segment pairs a background selector with divider lines: the line above shows when
        // another segment precedes, and the line below when another follows. Unknown codes change
        // nothing.
        switch (type) {
            case fullState: {
                rootLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.cart_full_bg_selector));
                lineBelow.setVisibility(View.GONE);
                lineAbove.setVisibility(View.GONE);
                break;
            }
            case aboveState: {
                rootLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.cart_above_bg_selector));
                lineBelow.setVisibility(View.VISIBLE);
                lineAbove.setVisibility(View.GONE);
                break;
            }
            case middleState: {
                rootLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.cart_middle_bg_selector));
                lineBelow.setVisibility(View.VISIBLE);
                lineAbove.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                rootLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.cart_below_bg_selector));
                lineBelow.setVisibility(View.GONE);
                lineAbove.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    private void bindClickListeners() {
        rootLayout.setOnClickListener(this);
        exerciseIcon.setOnClickListener(this);
    }


    public final void setItemExpandStateListener(ExpandStateListener listener) {
        this.expandStateListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The exercise icon always goes to the right-button callback, even on expandable rows.
        if (v.getId() == R.id.iv_errow_exercise){
            rightButtonClickListener.onErrorKnowledge(knowledge);
        }else if(v.getId() == R.id.rl_knowledge_item_root){
            if (!knowledge.isExpandAble()){
                rightButtonClickListener.onErrorKnowledge(knowledge);
            }else{
                // Flips between collapsed and expanded and notifies the same callback both ways;
                // the visuals are refreshed only when bindData runs again.
                if (expandState == 0) {
                    expandState = 1;
                    expandStateListener.onKnowledgeClicked(knowledge);
                } else if (expandState == 1) {
                    expandState = 0;
                    expandStateListener.onKnowledgeClicked(knowledge);
                }
            }
        }
    }






    /**
     * Must be set before the first exercise tap, since onClick calls it unguarded.
     */
    public final void setItemRightButtonClickListener(SpreadDataCallback listener) {
        this.rightButtonClickListener = listener;
    }


    /**
     * Notified each time an expandable row is tapped, whether it is opening or closing.
     */
    public interface ExpandStateListener {
        void onKnowledgeClicked(ErrowQuestionKnowledge knowledge);
    }


}
