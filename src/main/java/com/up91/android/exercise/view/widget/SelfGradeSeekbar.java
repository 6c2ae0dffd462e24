/*
 * Builds a grading control from an inflated layout holding a seek bar, minus and plus labels, a
 * score label and a total label. Tapping a label moves the bar by one and reports the new grade at
 * once. Dragging updates the score text and colours on each change, but reports only when the
 * touch ends. Colours switch between two themed sets at 60% of the bar's maximum. While seeking is
 * disabled, the touch handler consumes touches so the bar and labels ignore them.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;

public class SelfGradeSeekbar extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	private TextView minusText;
	private TextView addText;
	private SeekBar seekBar;
	private TextView scoreText;
	private LinearLayout gradeLayout;
	private TextView totalScoreText;
	
	private String tag = SelfGradeSeekbar.class.getSimpleName();
	private GradeChangeListener listener;
	private Context context;
	private boolean seekEnabled = true; //默认是可以拖拽的

	public SelfGradeSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getView();
		bindListeners();
	}

	public SelfGradeSeekbar(Context context) {
		super(context);
		this.context = context;
		getView();
		bindListeners();
	}

	private void getView() {
		// Attaches the layout to this view, so the ids below are found among its children. The
		// score label uses a font loaded from the assets.
		LayoutInflater.from(context).inflate(R.layout.view_grade_seekbar, this, true);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "time.otf");
		gradeLayout = (LinearLayout) findViewById(R.id.ll_self_grade);
		scoreText = (TextView) findViewById(R.id.tv_self_grade_score);
		scoreText.setTypeface(tf);
		minusText = (TextView) findViewById(R.id.tv_minus_score);
		addText = (TextView) findViewById(R.id.tv_add_score);
		seekBar = (SeekBar) findViewById(R.id.sb_grade);
		totalScoreText = (TextView) findViewById(R.id.tv_total_score);
		updateStyle(seekBar.getProgress());
	}

	private void bindListeners() {
		minusText.setOnClickListener(this);
		addText.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setOnTouchListener(this);
		addText.setOnTouchListener(this);
		minusText.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Any other id leaves change at zero. SeekBar clamps to 0..max, so a tap at a bound still
		// notifies the listener with the unchanged grade. setProgress also fires
		// onProgressChanged, which refreshes the score text.
		int change = 0;
		switch (view.getId()) {
		case R.id.tv_minus_score:
			change = -1;
			break;
		case R.id.tv_add_score:
			change = 1;
			break;
		default:
			break;
		}
		seekBar.setProgress(seekBar.getProgress() + change);
		if (null != listener) {
			listener.onGradeChanged(seekBar.getProgress());
		}
		updateStyle(seekBar.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		Log.d(tag, "seekbar current progress is :" + progress);
		scoreText.setText(String.valueOf(progress));
		updateStyle(progress);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		Log.d(tag, "seekbar stop changed progress is :" + seekbar.getProgress());
		if (null != listener) {
			listener.onGradeChanged(seekbar.getProgress());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	/**
	 * SeekBar是否可拖拽
	 * @param enabled
	 */
	public void setGradeSeekEnable(boolean enabled) {
		gradeLayout.setEnabled(enabled);
		// Disabling swaps in the disabled drawables; enabling restores the colour set for the
		// current score.
		if (!enabled) {
			seekBar.setProgressDrawable(context.getResources().getDrawable(ThemeManager.getThemeResourceId(R.attr.grade_seek_unable_bg)));
			seekBar.setThumb(context.getResources().getDrawable(ThemeManager.getThemeResourceId(R.attr.seekbar_thumb_disable)));
		} else {
			updateStyle(seekBar.getProgress());
		}
		this.seekEnabled = enabled;
	}

	private void updateStyle(int progress) {
		// Compares against 60% of max. With max 10, scores of 6 and above get the green set and an
		// enabled score label, and 5 and below get the red set.
		if (progress >= seekBar.getMax() * 0.6) {
			seekBar.setProgressDrawable(context.getResources().getDrawable(ThemeManager.getThemeResourceId(R.attr.grade_seek_greader_60_bg)));
			seekBar.setThumb(context.getResources().getDrawable(ThemeManager.getThemeResourceId(R.attr.seekbar_thumb_green)));
			gradeLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.self_grade_greader_60_bg));
			scoreText.setEnabled(true);
		} else {
			seekBar.setProgressDrawable(context.getResources().getDrawable(ThemeManager.getThemeResourceId(R.attr.grade_seek_less_60_bg)));
			seekBar.setThumb(context.getResources().getDrawable(ThemeManager.getThemeResourceId(R.attr.seekbar_thumb_red)));
			gradeLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.self_grade_less_60_bg));
			scoreText.setEnabled(false);
		}
	}
	
	public int getGradeScore(){
		return seekBar.getProgress();
	}
	
	public void setGradeScore(int grade) {
		// Clamps into 0..max before setting; for example, 12 with max 10 becomes 10.
		if (grade < 0) {
			grade = 0;
		}
		if (grade > seekBar.getMax()) {
			grade = seekBar.getMax();
		}
		scoreText.setText(String.valueOf(grade));
		seekBar.setProgress(grade);
		updateStyle(seekBar.getProgress());
		// updateStyle has just overwritten the drawables, so a disabled control needs its disabled
		// look applied again.
		if (!seekEnabled) {
			setGradeSeekEnable(seekEnabled);
		}
	}

	public void setListener(GradeChangeListener listener) {
		this.listener = listener;
	}

	public interface GradeChangeListener {
		public void onGradeChanged(int grade);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Stops the parent, such as a scrolling container, from intercepting this gesture.
		// Returning true while seeking is disabled consumes the event before the view's own click
		// or drag handling.
		getParent().requestDisallowInterceptTouchEvent(true); 
		return seekEnabled ? false : true;
	}
	
	/**
	 * 设置拖动条的最大进度,并更新界面.
	 */
	public void setMaxProgress(int progress) {
		seekBar.setMax(progress);
		addText.setText(getContext().getString(R.string.subject_max_score, progress));
		totalScoreText.setText(getContext().getString(R.string.subject_total_score, progress));
		// Re-applies a nonzero score so it is clamped to the new max and its text and colours are
		// recomputed against it.
		if (getGradeScore() != 0) {
			setGradeScore(getGradeScore());
		}
	}
	
}
