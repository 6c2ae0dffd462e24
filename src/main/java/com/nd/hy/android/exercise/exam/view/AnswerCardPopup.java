/*
 * Builds the exam's answer-card popup. The constructor inflates the card layout, sizes a
 * PopupWindow according to the device type, then fills a sticky-header grid through
 * AnswerCardAdapter, which gets this object as its click listener. Tapping a card item moves
 * ExamManager to the question position held in the item's tag and dismisses the popup. Every
 * dismissal reports ANSWER_CARD_CLOSE to ExamManager. initPopup must run before initGrid, because
 * the grid and footer are looked up inside contentView.
 */
package com.nd.hy.android.exercise.exam.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.utils.DensityUtils;
import com.nd.up91.module.exercise.utils.ScreenUtils;
import com.nd.up91.module.exercise.view.AnswerCardAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * 答题卡弹框
 *
 */
public class AnswerCardPopup implements View.OnClickListener {
    private PopupWindow popupWindow;
    private FragmentActivity activity;
    private StickyGridHeadersGridView gridView;
    private AnswerCardAdapter gridAdapter;
    private Paper paper;
    private boolean isWideScreen;
    private View anchorView;
    private View contentView;
    private LinearLayout footerLayout;

    public AnswerCardPopup(FragmentActivity activity, Paper paper, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.paper = paper;
        initPopup();
        initGrid();
    }

    private void initPopup() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.include_exam_card, null);
        // On tablets the popup is a fixed 350x500 dp box that closes on an outside touch. The
        // transparent background drawable is set along with outside-touchable because PopupWindow
        // on older Android only dismisses on outside touches when it has a background. Phones get
        // a full-screen popup instead.
        if (ScreenUtils.isTablet(activity)) {
            isWideScreen = true;
            popupWindow = new PopupWindow(contentView, DensityUtils.getInstance(activity).dp2px(350f), DensityUtils.getInstance(activity).dp2px(500f));
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
        } else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupWindow.setContentView(contentView);
        // This fires for every dismissal, whether it comes from a card item tap or from an outside
        // touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExamManager.getInstance().notifyPaperState(NotifyStatus.ANSWER_CARD_CLOSE, null);
            }
        });
    }

    private void initGrid() {
        gridView = (com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView)
                contentView.findViewById(R.id.gv_card_list);
        gridAdapter = new AnswerCardAdapter(activity, paper, this);
        gridView.setAdapter(gridAdapter);

        footerLayout = (LinearLayout) contentView.findViewById(R.id.ll_exercise_footer);

        // The footer is supplied by the current exam scene and is added only when the scene
        // returns a view.
        View cardFooterView = ExamManager.getInstance().getExamScene().getCardFooterView(activity, paper);
        if (cardFooterView != null) {
            footerLayout.addView(cardFooterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    public static final String TAG = "a";

    @Override
    public void onClick(View v) {
        // Only card items are handled. The cast assumes the view's tag holds an Integer question
        // position.
        if (v.getId() == R.id.tv_card_item) {
            ExamManager.getInstance().setPaperPosition(activity, (Integer) v.getTag());
            popupWindow.dismiss();
        }
    }

}
