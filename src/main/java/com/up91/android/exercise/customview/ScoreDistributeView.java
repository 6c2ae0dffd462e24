/*
 * A score-distribution bar: it inflates a layout holding a five-band chart (CoreView) and a marker
 * icon, and reads the band colours, divider colour and marker drawable from XML attributes.
 * setScoreDistribution passes those colours and the band sizes to the chart, then turns each
 * band's share of the total into a pixel width and moves the marker by its left margin. The widths
 * come from getWidth(), so the call only places the marker correctly once the view has been laid
 * out. Colours are read only by the constructors that receive attributes.
 */
package com.up91.android.exercise.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.up91.android.exercise.R;

/**
 * 分数段分布自定义View
 */

public class ScoreDistributeView extends LinearLayout {
	private Context context;
	/** 各个分数段 */
	public enum ScoreDistribute {
		/**
		 * Declared in left-to-right band order; setScoreDistribution picks the band that holds the
		 * marker by this value.
		 */
		SCORE_40, SCORE_60, SCORE_80, SCORE_100, SCORE_PERFECT,
	}

	private int firstSectionColor;
	private int secondSectionColor;
	private int thirdSectionColor;
	private int fourthSectionColor;
	private int fifthSectionColor;
	private int lineColor;
	/**
	 * 18dp in pixels: every band gets at least this much width, so an empty band still shows on
	 * the bar.
	 */
	private int offsetPx;

	/** 分数段条形图 */
	private CoreView coreView;
	private ImageView positionIcon;

	/**
	 * No attributes are read here, so every colour stays 0 and the marker keeps whatever drawable
	 * the inflated layout gives it.
	 */
	public ScoreDistributeView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public ScoreDistributeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ScoreDistributeView);
		if (null != typedArray) {
			setParams(typedArray);
		}
	}

	public ScoreDistributeView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(context);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ScoreDistributeView);
		if (null != typedArray) {
			setParams(typedArray);
		}
	}

	/** 初始化视图 */
	private void init(Context context) {
		// Inflation must happen before setParams, because setParams writes into the positionIcon
		// that is looked up here.
		LayoutInflater.from(context).inflate(
				R.layout.widget_score_distribute, this, true);
		coreView = (CoreView) findViewById(R.id.core_view);
		positionIcon = (ImageView) findViewById(R.id.position);
		offsetPx = CommonUtils.convertDpToPx(context, 18);
	}

	/** 设置xml自定义的属性 */
	private void setParams(TypedArray typedArray) {
		// If the attribute is missing, getDrawable yields null and the marker image is cleared.
		positionIcon.setImageDrawable(typedArray
				.getDrawable(R.styleable.ScoreDistributeView_position_icon));
		/* 第一分数段 */
		firstSectionColor = typedArray.getColor(
				R.styleable.ScoreDistributeView_first_section_color,
				Color.GREEN);
		/* 第二分数段 */
		secondSectionColor = typedArray.getColor(
				R.styleable.ScoreDistributeView_second_section_color,
				Color.CYAN);
		/* 第三分数段 */
		thirdSectionColor = typedArray.getColor(
				R.styleable.ScoreDistributeView_third_section_color, Color.BLUE);
		/* 第四分数段 */
		fourthSectionColor = typedArray.getColor(
				R.styleable.ScoreDistributeView_fourth_section_color,
				Color.YELLOW);
		/* 第五分数段 */
		fifthSectionColor = typedArray.getColor(
				R.styleable.ScoreDistributeView_fifth_section_color,
				Color.RED);
		/* 分割线 */
		lineColor = typedArray.getColor(
				R.styleable.ScoreDistributeView_line_color, Color.GRAY);
	}

	/**
	 * 根据参数,设置相应分数段占比和位置
	 *
	 * @param totalScore
	 *            总分
	 * @param firstScore
	 *            第一分数段
	 * @param secondScore
	 *            第二分数段
	 * @param thirdScore
	 *            第三分数段
	 * @param fourthScore
	 *            第四分数段
	 * @param distribute
	 *            当前用户所处位置
	 * @param currentRate
	 *            当前用户成绩处于相应的分数段的百分比
	 */
	public void setScoreDistribution(int totalScore, int firstScore,
			int secondScore, int thirdScore, int fourthScore,
			ScoreDistribute distribute, float currentRate) {
		/* 设置颜色 */
		coreView.setColors(firstSectionColor, secondSectionColor,
				thirdSectionColor, fourthSectionColor, fifthSectionColor,
				lineColor);
		/* 设置各个分数段 */
		coreView.setSegments(totalScore, firstScore, secondScore, thirdScore,
				fourthScore);
		// Requests a redraw so the chart picks up the new colours and segments.
		coreView.invalidate();
		/* 根据分数段设置各个分数段的占比位置 */
		int totalWidth = getWidth() - offsetPx * 5;
		/* 每个分数段在占比宽度外再加上offsetPx */
		int firstWidth = (int) (((float) firstScore / totalScore) * totalWidth) + offsetPx;
		// Example: width 600px, offsetPx 36 (18dp at density 2), so totalWidth is 600 - 180 = 420.
		// A first score of 30 out of 100 gives 0.3 * 420 = 126, plus 36, for 162px.
		if (firstScore == 0) {
			/* 考虑其中个分数段的分数可能为0 */
			firstWidth = offsetPx;
		}
		int secondWidth = (int) (((float) secondScore / totalScore) * totalWidth) + offsetPx;
		if (secondScore == 0) {
			// Computed with the same arguments as offsetPx in init, so an empty band gets the same
			// minimum width as in the first and fourth checks.
			secondWidth = CommonUtils.convertDpToPx(context, 18);
		}
		int thirdWidth = (int) (((float) thirdScore / totalScore) * totalWidth) + offsetPx;
		if (thirdScore == 0) {
			thirdWidth = CommonUtils.convertDpToPx(context, 18);
		}
		int fourthWidth = (int) (((float) fourthScore / totalScore) * totalWidth) + offsetPx;
		if (fourthScore == 0) {
			fourthWidth = offsetPx;
		}
		// The fifth band gets whatever is left of the full width: its own score share, its
		// offsetPx, and the rounding left over from the four casts above.
		int fifthWidth = getWidth() - firstWidth - secondWidth - thirdWidth - fourthWidth;
		// The cast requires the marker's parent in the inflated layout to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) positionIcon
				.getLayoutParams();
		// Stays 0 if no case below matches.
		int leftMargin = 0;
		switch (distribute) {
		case SCORE_40:
			// currentRate is a fraction of the chosen band. Example: SCORE_60 with firstWidth 162,
			// secondWidth 120 and rate 0.5 puts the marker at 162 + 60 = 222px.
			leftMargin = (int) (firstWidth * currentRate);
			break;
		case SCORE_60:
			leftMargin = (int) (firstWidth + secondWidth * currentRate);
			break;
		case SCORE_80:
			leftMargin = (int) (firstWidth + secondWidth + thirdWidth * currentRate);
			break;
		case SCORE_100:
			leftMargin = (int) (firstWidth + secondWidth + thirdWidth + fourthWidth * currentRate);
			break;
		case SCORE_PERFECT:
			leftMargin = (int) (firstWidth + secondWidth + thirdWidth + fourthWidth + fifthWidth * currentRate);
			break;
		default:
			break;
		}
		// The -6dp bottom margin is converted to pixels in the same way as the other sizes.
		lp.setMargins(leftMargin, 0, 0,
				CommonUtils.convertDpToPx(getContext(), -6));
		positionIcon.setLayoutParams(lp);
	}
}
