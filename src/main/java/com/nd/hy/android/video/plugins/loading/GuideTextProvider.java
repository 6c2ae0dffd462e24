/*
 * Returns a random guide string from three resources and never gives the same one twice in a row.
 * The previous index is kept in lastIndex.
 */
package com.nd.hy.android.video.plugins.loading;

import android.content.Context;

import com.nd.hy.android.video.R;

/**
 * 导航提供者
 */
public class GuideTextProvider {

    public static final int[] GUIDE_TEXTS = {
            R.string.plt_vd_user_guide_light,
            R.string.plt_vd_user_guide_volume,
            R.string.plt_vd_user_guide_play};

    int lastIndex = -1;

    /**
     * 返回下一个导航
     */
    public String nextGuideText(Context context) {
        // This yields 0, 1 or 2; for example, 0.7 * 3 = 2.1 becomes 2.
        int randomIndex = (int) (Math.random() * 3f);
        if (randomIndex != lastIndex) {
            lastIndex = randomIndex;
            return context.getResources().getString(GUIDE_TEXTS[randomIndex]);
        } else {
            // A repeat of the last pick retries recursively; because lastIndex starts at -1, the
            // first call never retries.
            return nextGuideText(context);
        }
    }

}
