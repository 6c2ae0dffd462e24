/*
 * Five-star rating input: clicking a star sets the score to that star's position and redraws the
 * stars, and getScore returns the last clicked value, which is 5 before any click.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

/**
 * 星星评分控件
 */
public class StarScoreView extends LinearLayout implements View.OnClickListener{
    /**
     * Starts at 5; only onClick changes it.
     */
    private int score=5;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;


    public StarScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_star_score_view, this, true);

        findStarViews();
        bindClickListeners();
    }

    public int getScore() {
        return score;
    }

    private void bindClickListeners() {
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    private void findStarViews() {
        star1 = (ImageView) findViewById(R.id.iv_star1);
        star2 = (ImageView) findViewById(R.id.iv_star2);
        star3 = (ImageView) findViewById(R.id.iv_star3);
        star4 = (ImageView) findViewById(R.id.iv_star4);
        star5 = (ImageView) findViewById(R.id.iv_star5);
    }

    /**
     * Lights each of stars 2 to 5 whose position is at most score and dims the rest; star1 is not
     * written here and the score field is not changed, so calling this directly alters only the
     * images.
     */
    public void setScore(int score) {
        if (score >= 2) {
            setStarImage(star2, true);
        } else {
            setStarImage(star2, false);
        }

        if (score >= 3) {
            setStarImage(star3, true);
        } else {
            setStarImage(star3, false);
        }

        if (score >= 4) {
            setStarImage(star4, true);
        } else {
            setStarImage(star4, false);
        }

        if (score >= 5) {
            setStarImage(star5, true);
        } else {
            setStarImage(star5, false);
        }

    }

    /**
     * Lit stars use a themed attribute resolved through ThemeManager, unlit ones a fixed drawable.
     */
    private void setStarImage(ImageView starView, boolean isAllight) {
        if (isAllight) {
            starView.setImageResource(ThemeManager.getThemeResourceId(R.attr.icon_course_comment_big_start));
        } else {
            starView.setImageResource(R.drawable.ic_star_big);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Click ids map to scores 1 to 5; a click from any other view keeps the current score but
        // still redraws.
        if (R.id.iv_star1 == id) {
            score = 1;
        }else if (R.id.iv_star2 == id) {
            score = 2;
        }else if (R.id.iv_star3 == id) {
            score = 3;
        }
        else if (R.id.iv_star4== id) {
            score = 4;
        }
        else if (R.id.iv_star5== id) {
            score = 5;
        }

        setScore(score);
    }
}
