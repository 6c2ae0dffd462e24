/*
 * Renders one row of a tree of study statistics as a list item that can expand, and routes its
 * clicks. The constructor first asks the subclass to inflate its layout through getView, then
 * looks up the child views, so a subclass layout must contain every id that findViews reads.
 * bindData stores the row's AnswerSpreadData and picks the divider lines and expand icon from its
 * level, its expandability and its background type. It then fills the name, answered-count and
 * correct-rate text and derives expandState. onClick uses that stored data and expandState to call
 * either the expand-state listener or the right-button callback, and both must be set before a
 * click arrives.
 */
package com.hy.up91.android.edu.view.main.v2.itemview.refreshquestion;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.view.callback.SpreadDataCallback;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up591.android.R;
import com.up91.android.exercise.service.model.AnswerSpreadData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 描述：分析有关课程知识点或目录章节等视图抽象类<br>
 */
@SuppressWarnings("deprecation")
public abstract class AnswerSpreadItemView extends RelativeLayout implements View.OnClickListener {

    protected final int typeFirst = 0;
    protected final int typeSecond = 1;
    protected final int typeThird = 2;
    protected int level;
    protected Context context;
    protected View lineAbove;
    protected View lineBelow;
    protected TextView pointName;
    protected TextView answerCount;
    protected TextView correctRate;
    protected ImageView expandIcon;
    protected RelativeLayout rootLayout;
    /**
     * 0 means collapsed, 1 expanded and 2 not expandable; bindData sets it, and onClick toggles it
     * between 0 and 1.
     */
    protected int expandState;
    protected ImageView errorExerciseIcon;
    private AnswerSpreadData data;
    /**
     * Percent formatter that rounds down and forces no fraction digits, so 2 right of 3 shows as
     * 66%, not 67%.
     */
    private NumberFormat percentFormat;
    protected ExpandStateListener expandStateListener;
    protected SpreadDataCallback rightButtonListener;
    protected Class<?> targetClass;

    public AnswerSpreadItemView(Context context) {
        super(context);
        this.context = context;

        // getView runs inside the superclass constructor, before any subclass field initializers,
        // so a subclass may use only fields set here, such as context, which is assigned just
        // above.
        getView();
        // Must come after getView, because findViewById finds these children only once the layout
        // has been inflated into this view.
        findViews();

        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setRoundingMode(RoundingMode.FLOOR);
        percentFormat.setMinimumFractionDigits(0);
    }

    public void setTarget(Class targetClass) {
        this.targetClass = targetClass;
    }

    protected void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_knowledge_item_root);
        expandIcon = (ImageView) findViewById(R.id.iv_instructions_icon);
        pointName = (TextView) findViewById(R.id.tv_knowledge_point_name);
        lineAbove = findViewById(R.id.line_above);
        lineBelow = findViewById(R.id.line_below);
        answerCount = (TextView) findViewById(R.id.tv_answer_count);
        correctRate = (TextView) findViewById(R.id.tv_correct_rate);
        errorExerciseIcon = (ImageView) findViewById(R.id.iv_errow_exercise);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rootLayout.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * isHighlighted switches the dividers of the first level-1 row to types 4 or 5, which give the
     * same line visibility as types 1 and 0.
     */
    public void bindData(AnswerSpreadData data, boolean isHighlighted) {
        this.data = data;
        // Listeners are attached again on every bind, and a recycled view replaces the data that
        // onClick will later pass on.
        bindClickListeners();
        level = data.getLevel();
        // 根据层级判断显示相关的分割线和展开图标
        // 是否可展开
        if (data.isExpandAble()) {
            if (level == 1) {
                // An expanded level-1 row shows only the lower line (type 1); a collapsed one
                // shows no lines (type 0).
                int dividerType = data.isExpanded() ? 1 : 0;
                if (isHighlighted && data.isFirstNote()) {
                    dividerType = dividerType == 1 ? 4 : 5;
                }
                applyDividerState(dividerType);
                if (data.isExpanded()) {  // true 展开
                    expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded1));
                } else {
                    expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable1));
                }
            } else if (level == 2) {
                // A level 2 or 3 row that is expanded, or that has background type 2, gets both
                // lines (type 2); any other gets only the upper line (type 3).
                applyDividerState(data.isExpanded() ? 2 : (data.getBackgroupType() == 2 ? 2 : 3));
                if (data.isExpanded()) {
                    expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded2));
                } else {
                    expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable2));
                }
            } else if (level == 3) {
                applyDividerState(data.isExpanded() ? 2 : (data.getBackgroupType() == 2 ? 2 : 3));
                if (data.isExpanded()) {
                    expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expanded3));
                } else {
                    expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_expandable3));
                }
            }
        } else {
            if (level == 1) {
                expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand1));
                applyDividerState((isHighlighted && data.isFirstNote()) ? 5 : 0);
            } else if (level == 2) {
                expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand2));
            } else if (level == 3) {
                expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand3));
            } else if (level == 4) {
                expandIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_unexpand3));
            }

            // 不可展开时根据背景类型显示分割线：为2时两边都显示，否则第一级按是否高亮处理，其余只显示上边线
            if (data.getBackgroupType() == 2) {
                applyDividerState(2);
            } else {
                if (data.getLevel() == 1) {
                    applyDividerState(isHighlighted ? 5 : 0);

                } else {
                    applyDividerState(3);
                }
            }
        }

        pointName.setText(data.getTitle() + " ");

        int totalNum = data.getTotalCount();
        // 用户的答题数量
        int answerNum;
        // 用户的答对率
        float userRightRate;

        // rightCount is a float, so the division below is done in floating point; for example, 3
        // right of 5 answered gives 0.6.
        float rightCount = data.getAnswerRightCount();
        answerNum = data.getAnswerCount();
        if (answerNum > 0) {
            userRightRate = rightCount / answerNum;
        } else {
            userRightRate = 0;
        }

        // Rates strictly between 0 and 0.6 get the warning colour area_color5, while a rate of
        // exactly 0, including the no-answer case, stays gray; 2 of 4 (0.5) is highlighted, 3 of 5
        // (0.6) is not.
        if (userRightRate < 0.6 && userRightRate != 0) {
            int contentColor = context.getResources().getColor(ThemeManager.getThemeResourceId(R.attr.area_color5));
            this.correctRate.setTextColor(contentColor);
        } else {
            int contentColor = context.getResources().getColor(ThemeManager.getThemeResourceId(R.attr.common_text_gray_16));
            this.correctRate.setTextColor(contentColor);
        }

        // The shown percentage is recomputed with BigDecimal at 16 significant digits, not taken
        // from the float, and then floored; 1 of 3 gives 0.3333 and shows 33%. A zero rate shows
        // "-", and that case also covers zero answers, so the division never has a zero divisor.
        String rateText = (userRightRate > 0) ? percentFormat.format(new BigDecimal(rightCount).divide(new BigDecimal(answerNum), MathContext.DECIMAL64)) : "-";
        this.correctRate.setText(rateText);

        // The format string receives the answered count first and the total second.
        answerCount.setText(String.format(getResources().getString(R.string.beikao_home_special_item_has_answer_value), answerNum, totalNum));

        // Once the answers reach or pass the total, the count uses area_color1 instead of gray.
        if (answerNum >= totalNum) {
            int contentColor = context.getResources().getColor(ThemeManager.getThemeResourceId(R.attr.area_color1));
            answerCount.setTextColor(contentColor);
        } else {
            int contentColor = context.getResources().getColor(ThemeManager.getThemeResourceId(R.attr.common_text_gray_16));
            answerCount.setTextColor(contentColor);
        }

        if (!data.isExpandAble()) {
            expandState = 2;
        } else {
            if (data.isExpanded()) {
                expandState = 1;
            } else {
                expandState = 0;
            }
        }

        rootLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_common_item_selector));
    }

    /**
     * Maps a divider type to line visibility: 0 and 5 hide both lines, 1 and 4 show only the lower
     * one, 2 shows both, and 3 shows only the upper one; any other value leaves the lines
     * unchanged.
     */
    private void applyDividerState(int type) {
        switch (type) {
            case 0:
                lineBelow.setVisibility(GONE);
                lineAbove.setVisibility(GONE);
                break;
            case 1:
                lineBelow.setVisibility(VISIBLE);
                lineAbove.setVisibility(GONE);
                break;
            case 2:
                lineBelow.setVisibility(VISIBLE);
                lineAbove.setVisibility(VISIBLE);
                break;
            case 3:
                lineBelow.setVisibility(GONE);
                lineAbove.setVisibility(VISIBLE);
                break;
            case 4:
                lineBelow.setVisibility(VISIBLE);
                lineAbove.setVisibility(GONE);
                break;
            case 5:
                lineBelow.setVisibility(GONE);
                lineAbove.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    private void bindClickListeners() {
        rootLayout.setOnClickListener(this);
        errorExerciseIcon.setOnClickListener(this);
    }


    /**
     * Subclasses inflate their layout into this view here; the constructor calls it before
     * findViews.
     */
    protected abstract void getView();

    /**
     * Receives the row whose expand state a click has just toggled.
     */
    public interface ExpandStateListener {
        void onExpandStateChanged(AnswerSpreadData data);
    }

    public final void setItemExpandStateListener(ExpandStateListener expandStateListener) {
        this.expandStateListener = expandStateListener;
    }

    public final void setItemRightButtonClickListener(SpreadDataCallback ddapterAnswerSpreadEv) {
        this.rightButtonListener = ddapterAnswerSpreadEv;
    }

    @Override
    public void onClick(View v) {
        // The error-exercise icon always forwards the bound row to the right-button callback.
        if (v.getId() == R.id.iv_errow_exercise) {
            rightButtonListener.onAnswerSpread(data);
        } else if (v.getId() == R.id.rl_knowledge_item_root) {
            // A root click on a row that cannot expand also goes to that callback; on a row that
            // can expand, it flips expandState between 0 and 1 and passes the row to the expand
            // listener.
            if (!data.isExpandAble()) {
                rightButtonListener.onAnswerSpread(data);
            } else {
                if (expandState == 0) {
                    expandState = 1;
                    expandStateListener.onExpandStateChanged(data);
                } else if (expandState == 1) {
                    expandState = 0;
                    expandStateListener.onExpandStateChanged(data);
                }
            }
        }
    }

}
