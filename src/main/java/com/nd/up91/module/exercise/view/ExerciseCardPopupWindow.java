/*
 * Builds the answer-card popup: on tablets it is a fixed 350 by 500 dp window that can be
 * dismissed by touching outside it, and elsewhere it fills the screen. If the paper already holds
 * all questions, the grid is built at once. Otherwise a loading view shows while a local broadcast
 * receiver waits for the all-questions result, then either builds the grid or shows a failure
 * text. Tapping a cell moves the exercise to that position and dismisses the popup. Dismissal
 * tells ExerciseManager the card closed and unregisters the receiver.
 */
package com.nd.up91.module.exercise.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.action.ExerciseActionRegistry;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.utils.DensityUtils;
import com.nd.up91.module.exercise.utils.ScreenUtils;
import com.nd.up91.module.exercise.view.widget.LoadingView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class ExerciseCardPopupWindow implements View.OnClickListener {

    public static final String TAG = "b";
    private FragmentActivity activity;
    private View anchorView;
    private View contentView;
    private PopupWindow popupWindow;
    private StickyGridHeadersGridView gridView;
    private AnswerCardAdapter adapter;
    private Paper paper;
    private boolean isTablet;
    private LoadingView loadingView;
    private LocalBroadcastManager broadcastManager;

    /**
     * initView must run first, because initLoadingState looks up the loading view inside
     * contentView.
     */
    public ExerciseCardPopupWindow(FragmentActivity activity, Paper paper, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.paper = paper;
        initView();
        initLoadingState();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.include_exercise_card, null);

        if (ScreenUtils.isTablet(activity)) {
            isTablet = true;
            popupWindow = new PopupWindow(contentView, DensityUtils.getInstance(activity).dp2px(350.0F), DensityUtils.getInstance(activity).dp2px(500.0F));
            // A background drawable is set together with outside-touchable so that taps outside
            // the window dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
        } else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        popupWindow.setContentView(contentView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.ANSWER_CARD_CLOSE, null);
                // Unregisters only when registerReceiver ran, and clears the manager so a later
                // dismiss does not unregister twice.
                if (broadcastManager != null) {
                    broadcastManager.unregisterReceiver(receiver);
                    broadcastManager = null;
                }
            }
        });
    }

    /**
     * 加载场景试卷loading状态显示
     */
    private void initLoadingState() {
        loadingView = (LoadingView) contentView.findViewById(R.id.answer_card_loading);
        // Decides between building the grid now and waiting for the broadcast; only the waiting
        // branch registers the receiver.
        if (paper.isGetAllQuestion()) {
            initGridView();
            loadingView.setVisibility(View.GONE);
        } else {
            registerReceiver();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == ExerciseActionRegistry.getAllQuestionSuccessAction) {
                // The extra defaults to false, so a broadcast without it is treated as a failure
                // and shows the failure text.
                boolean isSuccess = intent.getBooleanExtra("getAllQuestionIsSuccess", false);
                if (isSuccess) {
                    loadingView.setVisibility(View.GONE);
                    initGridView();
                }
                else {
                    loadingView.setText(activity.getResources().getString(R.string.answer_card_loading_fail));
                }
            }
        }
    };

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // The receiver is registered here and unregistered when the card is dismissed.
        broadcastManager.registerReceiver(receiver, new IntentFilter(ExerciseActionRegistry.getAllQuestionSuccessAction));
    }

    private void initGridView() {
        gridView = (StickyGridHeadersGridView) contentView.findViewById(R.id.gv_card_list);
        // Passes this window as the cell click listener, so taps in the adapter come back to
        // onClick.
        adapter = new AnswerCardAdapter(activity, paper, this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_card_item) {
            // The tag is the grid position set by AnswerCardAdapter. It is handed to
            // ExerciseManager as the paper position, and then dismiss also fires the close
            // notification.
            Integer index = (Integer) v.getTag();
            ExerciseManager.INSTANCE.setPaperPosition(activity, index);
            popupWindow.dismiss();
        }
    }
}
