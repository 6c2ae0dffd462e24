/*
 * Shows the start text, then fades the TextView out while moving it 10 px up over 800 ms using
 * nineoldandroids animators. When the set ends, the end text is shown, and alpha and translation
 * are reset so the view reappears in place.
 */
package com.up91.android.exercise.util;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class TextSwitchAnimator {

    public static void animateTextChange(final TextView textView, String start, final String end) {
        AnimatorSet animatorSet = new AnimatorSet();
        textView.setText(start);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", new float[]{1f, 0f});
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(textView, "translationY", new float[]{0f, -10f});

        animatorSet.play(alphaAnimator).with(translationAnimator);
        animatorSet.setDuration(800);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animator animator) {
                // String.valueOf turns a null end into the text "null".
                textView.setText(String.valueOf(end));
                // Without this reset, the view would stay invisible and shifted, because the
                // animators leave alpha at 0 and translationY at -10.
                textView.setAlpha(1f);
                textView.setTranslationY(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

}
