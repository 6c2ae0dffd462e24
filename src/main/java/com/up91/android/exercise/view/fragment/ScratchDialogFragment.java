/*
 * Shows a full-screen scratch pad: a ScratchView much larger than the screen inside a two-way
 * scroll view, with undo, redo, clear and back buttons. The drawing view is built only in
 * onGlobalLayout, once the scroll view has a measured size. It is handed the fragment's own undo
 * and redo lists. onStrokesChanged reads those same lists to turn the buttons on or off, and the
 * buttons start disabled.
 */
package com.up91.android.exercise.view.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.HVScrollView;
import com.nd.hy.android.hermes.assist.view.widget.ScratchView;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;

import java.util.ArrayList;
import java.util.List;

public class ScratchDialogFragment extends AssistDialogFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, ScratchView.OnStrokesChangeListener {

    private ImageButton backButton, undoButton, redoButton, deleteButton;
    private HVScrollView scrollView;
    private ScratchView scratchView;
    private LinearLayout container;
    /**
     * Owned by the fragment and handed to the ScratchView through setStrokes; created on first
     * layout if still null, so the button state can be read from the same list objects.
     */
    private List<ScratchView.Stroke> undoStack;
    private List<ScratchView.Stroke> redoStack;

    private String tag = "ScratchDialogFragment";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_scratch;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // A layout listener is used because the canvas is sized from the scroll view, whose
        // measured size is known only after layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void initViews() {
        scrollView = (HVScrollView) findView(R.id.scratchScroll);
        backButton = (ImageButton) findView(R.id.ib_back);
        redoButton = (ImageButton) findView(R.id.btn_redo);
        undoButton = (ImageButton) findView(R.id.btn_undo);
        deleteButton = (ImageButton) findView(R.id.btn_delete);

        // The buttons start disabled; onStrokesChanged is the only place that enables them again.
        redoButton.setEnabled(false);
        deleteButton.setEnabled(false);
        undoButton.setEnabled(false);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_undo) {
            scratchView.undo();

        } else if (i == R.id.btn_redo) {
            scratchView.redo();

        } else if (i == R.id.btn_delete) {
            scratchView.clear();

        } else if (i == R.id.ib_back) {
            dismissAllowingStateLoss();

        }
    }


    @Override
    public void onGlobalLayout() {
        // The listener stays registered and runs on every layout pass, so the empty-child check
        // makes the canvas get built once.
        if (scrollView.getChildCount() == 0) {
            final int width = scrollView.getMeasuredWidth();
            final int height = scrollView.getMeasuredHeight();
            container = new LinearLayout(getActivity());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scratchView = new ScratchView(getActivity());
            scratchView.setLinsenter(this);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);
            // The stroke colour follows the theme, with one colour for the day theme and another
            // for any other theme.
            paint.setColor(AppContextHolder.getColor(ThemeManager.getThemeId() == R.style.Theme_App_Days ? R.color.white_87 : R.color.color_abc2d0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(3);
            if (this.undoStack == null) {
                this.undoStack = new ArrayList<ScratchView.Stroke>();
            }
            if (this.redoStack == null) {
                this.redoStack = new ArrayList<ScratchView.Stroke>();
            }
            scratchView.setStrokes(this.undoStack, this.redoStack);
            scratchView.setPaint(paint);
            // The drawing area is five times the visible size in each direction
            LinearLayout.LayoutParams llpp = new LinearLayout.LayoutParams(width * 5, height * 5);
            scratchView.setLayoutParams(llpp);
            container.addView(scratchView);
            scrollView.addView(container, llp);

            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolling by two visible widths and heights shows the middle cell of the 5
                    // by 5 canvas; e.g. a 400 by 600 view gets a 2000 by 3000 canvas and shows x
                    // 800 to 1200 and y 1200 to 1800. The scroll runs 300 ms later, after the new
                    // child has been added.
                    scrollView.scrollTo(width * 2, height * 2);
                }
            }, 300);
        }

    }


    @Override
    public void onStrokesChanged() {
        // Clear and undo both need at least one stroke on the undo list; redo needs at least one
        // on the redo list.
        deleteButton.setEnabled(!this.undoStack.isEmpty());
        redoButton.setEnabled(!this.redoStack.isEmpty());
        undoButton.setEnabled(!this.undoStack.isEmpty());
    }
}
