/*
 * A bottom-sheet dialog with two wheels, one for course type and one for sort order, opened at the
 * positions stored in FilterOptions. Scrolling a wheel records its new position. Confirm dismisses
 * the dialog and reports both positions to the listener. Cancel, or a tap on the root area, only
 * dismisses. The dialog itself never writes FilterOptions; the listener decides what to store.
 */
package com.nd.android.lesson.course.classroom;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.util.FilterOptions;
import com.nd.hy.android.hermes.assist.callback.WheelScrollListener;
import com.nd.hy.android.hermes.assist.view.adapter.ArrayWheelAdapter;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.WheelView;

public class SelectCourseDialogFragment extends AssistDialogFragment {
    private WheelView liveWheel;
    private WheelView orderWheel;
    private LinearLayout rootLayout;
    private TextView cancelView;
    private TextView confirmView;
    /**
     * May be null. The confirm handler checks for that before reporting.
     */
    private OnCourseSelectedListener selectListener;

    private int savedType;

    private boolean isSelected = false;

    /**
     * The current wheel positions. They start from FilterOptions and change only through the
     * scroll listeners, so an untouched wheel reports its starting index.
     */
    private int liveIndex;
    private int orderIndex;

    public static SelectCourseDialogFragment newInstance() {
        return new SelectCourseDialogFragment();
    }

    public void setOnCourseSelectedListener(OnCourseSelectedListener listener) {
        selectListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_course_dialog;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Views must be bound before the wheels are configured and the listeners attached, since
        // both steps use them.
        bindViews();
        setupWheels();
        bindListeners();
    }

    private void bindViews() {
        rootLayout = (LinearLayout) findView(R.id.ll_area_root);
        cancelView = (TextView) findView(R.id.tv_cancle);
        confirmView = (TextView) findView(R.id.tv_confirm);
        liveWheel = (WheelView) findView(R.id.wv_live);
        orderWheel = (WheelView) findView(R.id.wv_order);
    }

    private void setupWheels() {
        savedType = FilterOptions.getAreaIndex();
        liveIndex = FilterOptions.getTypeIndex();
        orderIndex = FilterOptions.getSortIndex();

        liveWheel.setWheelBackground(ThemeManager.getThemeResourceId(R.attr.common_wheel_view_wheel_bg));
        liveWheel.setWheelForeground(R.drawable.wheel_val_holo);
        orderWheel.setWheelBackground(ThemeManager.getThemeResourceId(R.attr.common_wheel_view_wheel_bg));
        orderWheel.setWheelForeground(R.drawable.wheel_val_holo);
        liveWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), FilterOptions.TYPE_NAMES));
        // Seven rows are visible at once on each wheel.
        liveWheel.setVisibleItems(7);
        orderWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), FilterOptions.SORT_NAMES));
        orderWheel.setVisibleItems(7);

        // Set after the adapters, so the stored indexes select entries of TYPE_NAMES and
        // SORT_NAMES.
        liveWheel.setCurrentItem(liveIndex);
        orderWheel.setCurrentItem(orderIndex);
    }

    private void bindListeners() {
        // A tap anywhere on the root layout closes the dialog without reporting a selection.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before reporting, and the positions are sent even when
                // unchanged. LessonListSubFragment compares them with the stored filter.
                dismissAllowingStateLoss();
                if (selectListener != null) {
                    selectListener.onSelected(liveIndex, orderIndex);
                }
            }
        });

        liveWheel.addScrollListener(new WheelScrollListener() {
            @Override
            public void onScrolled(WheelView wheel, int oldValue, int newValue) {
                liveIndex = newValue;
            }
        });

        orderWheel.addScrollListener(new WheelScrollListener() {
            @Override
            public void onScrolled(WheelView wheel, int oldValue, int newValue) {
                orderIndex = newValue;
            }
        });
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called in onCreate, before the dialog is built, for the no-title
        // style and theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Bottom_dialog);
        setCancelable(true);
    }

    /**
     * typeIndex is a position in FilterOptions.TYPE_NAMES, and sortIndex is a position in
     * FilterOptions.SORT_NAMES.
     */
    public interface OnCourseSelectedListener {
        void onSelected(int typeIndex, int sortIndex);
    }
}
