/*
 * Draws one row of a collected-questions catalogue tree and reports taps to a listener.
 * setNodeData reads a CollectCataloge node and picks its icon from the level and expand flags, and
 * its background segment (full, above, middle or below) from the same flags plus the node's
 * background type. It also records a local expand state. onClick uses that state and the bound
 * node, so setNodeData must run before any click, and a listener must be set first because it is
 * called without a null check.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up591.android.R;
import com.up91.android.exercise.service.model.CollectCataloge;

public class CollectCatalogueItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private RelativeLayout rootLayout;
    private View lineAbove;
    private View lineBelow;
    private ImageView exerciseIcon;

    private CatalogueItemListener listener;
    private int level;
    private Context context;
    /**
     * Row state: 0 collapsed, 1 expanded, 2 not expandable; set in setNodeData and flipped between
     * 0 and 1 in onClick.
     */
    private int expandState;
    /**
     * Background codes for updateBackground; the "below" segment has no constant and is passed as
     * the literal 3.
     */
    private final int fullState = 0;
    private final int aboveState = 1;
    private final int middleState = 2;
    private CollectCataloge collectCatalogue;

    public CollectCatalogueItemView(Context context) {
        super(context);
        this.context = context;
        getView();
    }

    private void getView() {
        // Inflates into this view with attachment, so the row's children become children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.my_collect_node_view_item, this, true);
        // 8dp of horizontal padding on each side, converted to pixels for the current screen
        // density.
        setPadding(DensityUtil.dpToPx(context, 8f), 0, DensityUtil.dpToPx(context, 8f), 0);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_knowledge_item_root);
        iconView = (ImageView) findViewById(R.id.iv_instructions_icon);
        nameView = (TextView) findViewById(R.id.tv_knowledge_point_name);
        lineAbove = findViewById(R.id.line_above);
        lineBelow = findViewById(R.id.line_below);
        countView = (TextView) findViewById(R.id.tv_errow_question_count);
        exerciseIcon = (ImageView) findViewById(R.id.iv_errow_exercise);
    }

    public void setNodeData(CollectCataloge collectCatalogue) {
        // Each row is 56dp tall; a 4dp top margin is added below only for level-1 nodes.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.convertDpToPx(context, 56));
        this.collectCatalogue = collectCatalogue;
        // Listeners are re-registered on every bind; both target this view, so re-registering
        // replaces rather than stacks.
        bindClickListeners();
        level = collectCatalogue.getLevel();
        // Expandable nodes get an expanded or expandable icon per level; an expanded level-1 node
        // uses the "above" segment so its children can continue the card below it.
        if (collectCatalogue.isExpandAble()) {
            if (level == 1) {
                if (collectCatalogue.isExpanded()) {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded1));
                    updateBackground(aboveState);
                } else {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable1));
                    updateBackground(fullState);
                }
                // Level-1 rows, expandable or not, start a new card, so they get a 4dp gap above
                // them.
                layoutParams.setMargins(0, CommonUtils.convertDpToPx(context, 4), 0, 0);
            } else if (level == 2) {
                if (collectCatalogue.isExpanded()) {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded2));
                    updateBackground(middleState);
                } else {
                    // A collapsed level-2 or level-3 node with background type 2 draws as a middle
                    // segment; any other type closes the card as a bottom segment. Example: level
                    // 2, collapsed, type 1 gives updateBackground(3), which shows the line above
                    // and hides the line below.
                    if (collectCatalogue.getBackgroupType() == 2) {
                        updateBackground(middleState);
                    } else {
                        updateBackground(3);
                    }
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable2));
                }
            } else if (level == 3) {
                if (collectCatalogue.isExpanded()) {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded3));
                    updateBackground(middleState);
                } else {
                    iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable3));
                    if (collectCatalogue.getBackgroupType() == 2) {
                        updateBackground(middleState);
                    } else {
                        updateBackground(3);
                    }
                }
            }
        } else {
            // Levels outside 1 to 4 set no icon, so the row keeps whatever icon it had before.
            if (level == 1) {
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand1));
                layoutParams.setMargins(0, CommonUtils.convertDpToPx(context, 4), 0, 0);
            } else if (level == 2) {
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand2));
            } else if (level == 3) {
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand3));
            } else if (level == 4) {
                // Level 4 reuses the level-3 icon.
                iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand3));
            }
            if (collectCatalogue.getBackgroupType() == 2) {
                updateBackground(middleState);
            } else {
                // A non-expandable level-1 node with a type other than 2 is a stand-alone full
                // card; deeper levels close the card as a bottom segment.
                if (collectCatalogue.getLevel() == 1) {
                    updateBackground(0);
                } else {
                    updateBackground(3);
                }
            }
        }
        // The count is turned into a string by concatenation, because a bare int passed to setText
        // would be read as a resource id.
        nameView.setText(collectCatalogue.getTitle() + " ");
        countView.setText(collectCatalogue.getCount() + "");
        if (!collectCatalogue.isExpandAble()) {
            expandState = 2; //无需展开
        } else if (collectCatalogue.isExpanded()) {
            expandState = 1; //已经展开
        } else {
            expandState = 0; //折叠状态
        }
        // The size and margin go on the inner root layout, not on this view.
        rootLayout.setLayoutParams(layoutParams);
    }


    /**
     * @param type 0-full 1-above 2-middle 3-below
     */
    private void updateBackground(int type) {
        // Each segment pairs a background selector with divider lines: a line above appears
        // whenever a segment sits below another, and a line below whenever another follows. Any
        // unknown type leaves the background and lines unchanged.
        switch (type) {
            case 0: {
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


    public final void setItemExpandStateListener(CatalogueItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The exercise icon always reports an exercise click, whatever the node's state.
        if (v.getId() == R.id.iv_errow_exercise){
            listener.onExerciseClicked(collectCatalogue);
        }else if(v.getId() == R.id.rl_knowledge_item_root){
            // Tapping a row that cannot expand is treated like the exercise icon.
            if (!collectCatalogue.isExpandAble()){
                listener.onExerciseClicked(collectCatalogue);
            }else{
                // Flips the local state between 0 and 1 and reports the change; the icon and
                // background stay as they are until setNodeData runs again with the updated node.
                if (expandState == 0) {
                    expandState = 1;
                    listener.onExpandChanged(collectCatalogue);
                } else if (expandState == 1) {
                    expandState = 0;
                    listener.onExpandChanged(collectCatalogue);
                }
            }
        }
    }

    /**
     * Callbacks for the row: one for toggling expansion, one for opening the node's exercises.
     */
    public interface CatalogueItemListener {
        void onExpandChanged(CollectCataloge collectCatalogue);
        void onExerciseClicked(CollectCataloge collectCatalogue);
    }
}
