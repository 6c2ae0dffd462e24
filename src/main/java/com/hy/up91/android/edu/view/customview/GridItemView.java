/*
 * Draws one rounded vertical bar whose height follows a knowledge point's ability rate and whose
 * color depends on which fifth of the 0 to 1 range the rate falls in. setData must run before the
 * first draw: it picks the paint, computes the target height and the first animation step. onDraw
 * then grows the bar toward that height frame by frame, unless the data asks for no animation or
 * the view is marked as scrolled.
 */
package com.hy.up91.android.edu.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hy.up91.android.edu.service.model.Datas;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up591.android.R;

public class GridItemView extends View
{
    private Datas data;

    private int paddingPx;

    private String knowledgeName;

    /**
     * Height drawn in the last frame; it only grows, toward barHeight.
     */
    private float currentHeight;

    /**
     * Per-frame growth, which loses a twentieth of itself every frame.
     */
    private float step;

    private Paint paint;

    /**
     * Five theme colors, one per ability band, read at indices 0 to 4 in setData.
     */
    private int[] colors;

    private String[] regions;

    /**
     * 条形柱状最大高度（35dp）
     */
    private int maxBarHeight;

    /**
     * When true, onDraw jumps straight to the full height.
     */
    private boolean scrolled = false;

    /**
     * 条形柱状总高度
     */
    private float barHeight;

    /**
     * 知识点当前的能力分数
     */
    private float abilityPoint;

    private Context context;

    public GridItemView(Context context)
    {
        super(context);
        this.context = context;
        loadSizes();
        loadColors();
    }

    public GridItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        loadSizes();
        loadColors();
    }

    public void setmScrolled(boolean scrolled)
    {
        this.scrolled = scrolled;
    }

    public String getKnowledgeName()
    {
        return knowledgeName;
    }

    private void loadColors()
    {
        colors = context.getResources().getIntArray(ThemeManager.getThemeResourceId(R.attr.color_knowledge_ability_point));
    }

    /**
     * paddingPx is both the bar width and twice its corner radius; maxBarHeight is the height of
     * the whole drawing area.
     */
    private void loadSizes()
    {
        paddingPx = CommonUtils.convertDpToPx(context, 8);
        maxBarHeight = CommonUtils.convertDpToPx(context, 35);
        regions = context.getResources().getStringArray(R.array.ability_region);
    }

    /**
     * Example, taking 35dp as 35 px and 8dp as 8 px: a rate of 0.5 picks colors[2] and gives a
     * height of 17.5 px. A rate of 0.1 picks colors[0] and gives 3.5 px, which is raised to the 8
     * px floor. A negative rate also falls into colors[0].
     */
    public void setData(Datas data)
    {
        this.data = data;
        this.abilityPoint = this.data.getAbilityPoint();
        this.knowledgeName = data.getTitle();

        paint = new Paint();
        paint.setAntiAlias(true);

        if (abilityPoint < 0.2)
        {
            paint.setColor(colors[0]);
        } else if (0.2 <= abilityPoint && abilityPoint < 0.4)
        {
            paint.setColor(colors[1]);
        } else if (0.4 <= abilityPoint && abilityPoint < 0.6)
        {
            paint.setColor(colors[2]);
        } else if (0.6 <= abilityPoint && abilityPoint < 0.8)
        {
            paint.setColor(colors[3]);
        } else if (0.8 <= abilityPoint && abilityPoint <= 1F)
        {
            paint.setColor(colors[4]);
        }

        barHeight = maxBarHeight * abilityPoint;

        if (barHeight < CommonUtils.convertDpToPx(context, 8))
        {
            barHeight = CommonUtils.convertDpToPx(context, 8);
        }
        // Each step keeps 19/20 of the one before, so the total of all steps approaches 20 × step,
        // which is barHeight. The bar therefore slows down as it nears full height.
        step = barHeight / 20;
    }

    public float getAbilityPoint()
    {
        return data.getAbilityPoint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (scrolled)
        {
            currentHeight = barHeight;
        }
        // Canvas y grows downward, so the bar bottom is pinned at maxBarHeight and its top rises
        // by currentHeight.
        int start = (int) (maxBarHeight - currentHeight);
        RectF rectF = new RectF(0, start, paddingPx, maxBarHeight);
        // The corner radius is half the bar width, so both ends are fully rounded.
        canvas.drawRoundRect(rectF, paddingPx / 2, paddingPx / 2, paint);

        // In animated mode, each frame adds the current step, shrinks the step and requests
        // another frame while the bar is still short.
        if (!data.isNoAnimDraw())
        {
            if (currentHeight < barHeight)
            {
                currentHeight += step;
                step -= step / 20;
                invalidate();
            }
        } else
        {
            // Without animation, one extra frame draws the full height at once.
            if (currentHeight < barHeight)
            {
                currentHeight = barHeight;
                invalidate();
            }
        }

    }
}
