/*
 * Shows a float score as five big themed stars: whole stars for the integer part, plus a half star
 * when the fractional part is above .5. The layout is inflated into this view, and each call to
 * setScore rewrites only the stars that fall in the score's band.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

/**
 * 课程定制星星
 */
public class BigStarView extends LinearLayout {
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;


    public BigStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated layout to this view, so the iv_star ids found in bindViews must
        // exist in layout_big_star_view.
        LayoutInflater.from(context).inflate(R.layout.layout_big_star_view, this, true);

        bindViews();
    }

    private void bindViews() {
        star1 = (ImageView) findViewById(R.id.iv_star1);
        star2 = (ImageView) findViewById(R.id.iv_star2);
        star3 = (ImageView) findViewById(R.id.iv_star3);
        star4 = (ImageView) findViewById(R.id.iv_star4);
        star5 = (ImageView) findViewById(R.id.iv_star5);

    }

    /**
     * Each band lights stars 1 up to floor(score) fully and adds a half star only when the
     * fraction is strictly above .5: 3.7 gives three full stars and a half fourth, while 3.5 gives
     * just three. A score below 1 writes no star, and stars outside the band keep their current
     * image.
     */
    public void setScore(float score) {

        if (score >= 1 && score < 2) {
            setStarImage(star1, true, false);
            // Half of the next star; at exactly 1.5 this is skipped.
            if (score > 1.5) {

                setStarImage(star2, true, true);
            }
        }

        if (score >= 2 && score < 3) {
            setStarImage(star1, true, false);
            setStarImage(star2, true, false);
            if (score > 2.5) {

                setStarImage(star3, true, true);
            }
        }

        if (score >= 3 && score < 4) {
            setStarImage(star1, true, false);
            setStarImage(star2, true, false);
            setStarImage(star3, true, false);

            if (score > 3.5) {
                setStarImage(star4, true, true);

            }
        }

        if (score >= 4 && score < 5) {
            setStarImage(star1, true, false);
            setStarImage(star2, true, false);
            setStarImage(star3, true, false);
            setStarImage(star4, true, false);

            if (score > 4.5) {
                setStarImage(star5, true, true);
            }
        }

        // From 5 up, all five stars are full with no half case, so 5.9 looks the same as 5.
        if (score >= 5) {
            setStarImage(star1, true, false);
            setStarImage(star2, true, false);
            setStarImage(star3, true, false);
            setStarImage(star4, true, false);
            setStarImage(star5, true, false);
        }

    }

    /**
     * Lit and half stars come from theme attributes resolved through ThemeManager, unlit ones from
     * a fixed drawable; isHalf is read only when isAllight is true.
     */
    private void setStarImage(ImageView starView, boolean isAllight, boolean isHalf) {
        if (isAllight) {
            if (isHalf) {
                starView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_star_big_half));
            } else {
                starView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_star_big_light));
            }
        } else {
            starView.setImageResource(R.drawable.ic_star_big);
        }
    }
}
