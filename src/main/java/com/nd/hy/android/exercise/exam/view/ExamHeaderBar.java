/*
 * Provides a header bar layout that inflates its content into itself and lets callers set the bar
 * colour, add title views and add a row of elastic buttons on the right. Clicks on the left button
 * are passed to every listener registered through setLeftViewOnClickListener, in the order they
 * were added. Both constructors run init, which must finish before any setter because the setters
 * use the views it looks up.
 */
package com.nd.hy.android.exercise.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.view.widget.ElasticView;
import com.nd.up91.module.exercise.view.widget.ElasticViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试顶部导航条
 */
public class ExamHeaderBar extends LinearLayout implements android.view.View.OnClickListener {

    private ImageButton leftButton;
    private LinearLayout leftLayout;
    private ElasticViewGroup rightViewGroup;
    private LinearLayout titleContainer;
    private Context context;

    private View rootView;
    private View topLayout;

    /**
     * Listeners only accumulate and are never removed; each one runs on every left click.
     */
    private List<View.OnClickListener> leftClickListeners = new ArrayList<>();

    public ExamHeaderBar(Context context) {
        super(context);
        init(context, null);
    }

    public ExamHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this bar as the parent attaches the layout and returns the bar itself, so
        // rootView is this view.
        rootView = inflater.inflate(R.layout.include_headerbar_exam, this);
        topLayout = rootView.findViewById(R.id.rl_top_layout);
        leftLayout = (LinearLayout) rootView.findViewById(R.id.ll_header_left);
        leftButton = (ImageButton) rootView.findViewById(R.id.ib_header_left);
        rightViewGroup = (ElasticViewGroup) rootView.findViewById(R.id.evg_buttons);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.ll_header_title_container);
        leftButton.setOnClickListener(this);
        // Clicks on the bar itself also reach onClick, but they notify listeners only if the bar's
        // id matches one of the left ids.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_header_left || id == R.id.ll_header_left) {
            for (android.view.View.OnClickListener l : leftClickListeners) {
                l.onClick(v);
            }
        }
    }

    public void setBarBackground(int background) {
        // The argument is a colour resource id that is resolved here, not a colour value.
        topLayout.setBackgroundColor(getResources().getColor(background));
    }

    public void setLeftViewOnClickListener(android.view.View.OnClickListener l) {
        // Null is ignored, but the same listener added twice is called twice per click.
        if (l != null) {
            leftClickListeners.add(l);
        }
    }

    public void setBarTitleView(View titleView) {
        if (titleView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each call appends another title view; earlier ones stay in the container.
            titleContainer.addView(titleView, params);
        }
    }

    public void setRightViewAutoOrder(Boolean autoOrder) {
        // A null value is treated as false.
        if (autoOrder == null) {
            autoOrder = false;
        }
        rightViewGroup.setAutoOrder(autoOrder);
    }

    public void setRightViewElasticViews(List<ElasticView> elasticViews) {
        // The interval is reset on each call, new views are appended to any added earlier, and the
        // layout is refreshed even when the list is empty or null.
        rightViewGroup.setViewInterval(R.dimen.elasticviewgroup_default_interval);
        if (elasticViews != null && elasticViews.size() > 0) {
            for (ElasticView view : elasticViews) {
                rightViewGroup.addElasticView(view);
            }
        }
        rightViewGroup.updateLayout();
    }
}
