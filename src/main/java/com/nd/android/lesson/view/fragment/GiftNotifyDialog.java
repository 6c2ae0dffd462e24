/*
 * Shows a dialog telling the user that an order came with a gift, with text chosen by the gift's
 * prize type and item count. newInstance supplies the gift, onBaseCreate binds the views,
 * updateView fills them, and onResume sizes the window to the shorter screen side less 32dp. The
 * navigation button opens My Course, its e-book tab or the coupon screen, while the confirm button
 * reports through DismissListener instead. Both buttons close the dialog.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.mine.MyCourseActivity;
import com.nd.android.lesson.model.OrderRelationGift;
import com.nd.android.lesson.view.activity.CouponActivity;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;

public class GiftNotifyDialog extends AssistDialogFragment implements View.OnClickListener {

    private Button confirmButton;
    private TextView contentText;

    private TextView navigationSuffixText;
    private TextView navigationPrefixText;

    private LinearLayout navigationLayout;
    private TextView navigationButton;
    private DismissListener dismissListener;

    private OrderRelationGift relationGift;
    /**
     * True from onResume until onDestroy.
     */
    private boolean isShowing = false;

    /**
     * The gift is kept in a field, not in arguments, so a re-created instance has a null
     * relationGift and dismisses itself.
     */
    public static GiftNotifyDialog newInstance(OrderRelationGift gift) {
        GiftNotifyDialog fragment = new GiftNotifyDialog();
        fragment.relationGift = gift;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_present_notify;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so only the layout's own content and buttons show.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonsDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        if (getDialog() != null && getDialog().getWindow() != null) {
            int[] slides = DeviceScreenUtils.getScreenSize(getActivity());
            // Example: a 1080 by 1920 px screen at 3 px per dp gives 1080 - 96 = 984 px wide in
            // either orientation, because the shorter side is used; the height stays as the window
            // already had it.
            int window = slides[0] > slides[1] ? slides[1] : slides[0];
            getDialog().getWindow().setLayout(window - DensityUtil.dpToPx(getActivity(), 32.0F), getDialog().getWindow().getAttributes().height);
        }
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Without a gift, no view is bound and the dialog closes at once.
        if (relationGift == null) {
            dismissAllowingStateLoss();
            return;
        }
        confirmButton = (Button) getView().findViewById(R.id.btn_ok);
        contentText = (TextView) getView().findViewById(R.id.tv_live_info_content);
        navigationLayout = (LinearLayout) getView().findViewById(R.id.ll_navigation_container);
        navigationPrefixText = (TextView) getView().findViewById(R.id.tv_navigation_prefix);
        navigationButton = (TextView) getView().findViewById(R.id.tv_navigation_bt);
        navigationSuffixText = (TextView) getView().findViewById(R.id.tv_navigation_suffix);

        updateView();
        confirmButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
    }

    private void updateView() {
        // 1 课程 2 电子书 3 题库 4 优惠券
        int prizeType = relationGift.getPrizeType();
        // The count selects the singular or plural string; for example, a course gift with 3 items
        // uses gift_course_more with the gift name and "3".
        int count = relationGift.getPrizeItems().size();
        String giftName = relationGift.getGiftName();
        String contentString = "";
        String buttonString = "";
        // Types 3 and -1 hide the whole navigation row and type 4 keeps only the button. An
        // unlisted type leaves both texts empty and the row shown.
        switch (prizeType) {
            case 1:
                if (count == 1) {
                    contentString = getString(R.string.gift_course_one, giftName);
                } else {
                    contentString = getString(R.string.gift_course_more, giftName, String.valueOf(count));
                }
                buttonString = getString(R.string.has_buy_course);
                break;
            case 2:
                if (count == 1) {
                    contentString = getString(R.string.gift_book_one, giftName);
                } else {
                    contentString = getString(R.string.gift_book_more, giftName, String.valueOf(count));
                }
                buttonString = getString(R.string.has_buy_book);
                break;
            case 3:
                if (count == 1) {
                    contentString = getString(R.string.gift_bank_one, giftName);
                } else {
                    contentString = getString(R.string.gift_bank_more, giftName, String.valueOf(count));
                }
                navigationLayout.setVisibility(View.GONE);
                break;
            case 4:
                contentString = getString(R.string.gift_coupon_more);
                buttonString = getString(R.string.can_go_see);
                navigationSuffixText.setVisibility(View.GONE);
                navigationPrefixText.setVisibility(View.GONE);
                break;
            case -1:
                contentString = getString(R.string.gift_type_more, giftName);
                navigationLayout.setVisibility(View.GONE);
                break;
        }
        contentText.setText(contentString);
        navigationButton.setText(buttonString);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_navigation_bt) {
            onNavigationClick();
        } else {
            // Only the confirm button reaches this branch, and it calls the listener without a
            // null check, so setDismissListener must be called before that button can be tapped.
            dismissListener.onDismiss();
        }
        // The dialog closes whichever of the two buttons was tapped.
        dismissAllowingStateLoss();
    }

    private void onNavigationClick() {

        // 1 课程 2 电子书 3 题库 4 优惠券
        int prizeType = relationGift.getPrizeType();
        // Types 1 and 2 open My Course on tab 0 or 1, type 4 opens the coupon screen, and any
        // other type does nothing.
        switch (prizeType) {
            case 1:
                // 我的课程
                MyCourseActivity.start(getActivity(), 0);
                break;
            case 2:
                // 我的课程-电子书
                MyCourseActivity.start(getActivity(), 1);
                break;
            case 4:
                launchActivity(CouponActivity.class);
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    /**
     * onClick calls this for the confirm button, not for the navigation button.
     */
    public interface DismissListener {
        void onDismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


}
