/*
 * Draws a five-axis radar chart. A themed web bitmap is drawn centered at the top, and over it
 * five colored triangles run from the center to each pair of neighboring vertices, forming a
 * pentagon. setData stores the values and sets each axis's first step to a twentieth of its value.
 * Every onDraw adds the steps to the displayed values, shrinks the steps by a twentieth and
 * redraws until axis 0 reaches its value. A value of 1 places a vertex at radius; setData needs at
 * least five values and must run before the first draw.
 */
package com.hy.up91.android.edu.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

public class RadarChart extends View
{
    /**
     * 知识点（5个）
     */
    private List<Float> values;
    /**
     * 各知识点对应的动画变化值，初始化为0
     */
    private Float[] displayValues = { 0F, 0F, 0F, 0F, 0F };
    /**
     * 各知识点每一步的动画增量，初始化为0
     */
    private Float[] targetValues = { 0F, 0F, 0F, 0F, 0F };

    private boolean firstFrame = true;
    private boolean animating = true; // 动画效果开关
    private int animationSteps = 25; // 动画的步骤

    // 外部数据：雷达地图(可以更换主题)
    private Bitmap webBitmap;
    /**
     * Largest vertex distance from the center, in pixels.
     */
    private float radius;
    private PointF center; //用于划线

    /**
     * 外部数据：颜色（随主题变化）
     */
    public int[] colors;

    public RadarChart(Context context)
    {
        super(context);
        colors = context.getResources().getIntArray(ThemeManager.getThemeResourceId(R.attr.color_knowledge_radar));
        loadWebBitmap();
    }

    public RadarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        colors = context.getResources().getIntArray(ThemeManager.getThemeResourceId(R.attr.color_knowledge_radar));
        loadWebBitmap();
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadWebBitmap();
    }

    /**
     * The steps shrink by a twentieth each frame, so their total approaches the value. Example: a
     * value of 0.8 starts with a step of 0.04.
     */
    public void setData(List<Float> values)
    {
        this.values = values;

        for (int i = 0; i < 5; i++)
        {
            float target = (float) this.values.get(i) / 20f;
            targetValues[i] = target;
        }
        invalidate();
    }

    private void loadWebBitmap()
    {
        webBitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.getThemeResourceId(R.attr.bg_radar_web));
        // Example: a web bitmap 400 px tall with 8dp = 16 px gives a radius of 200 × 0.8 − 16 =
        // 144 px.
        radius = webBitmap.getHeight() / 2 * 0.8F - CommonUtils.convertDpToPx(getContext(), 8); // 网图高度一半的0.8倍再减8dp
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The center is the horizontal middle of the view and the vertical middle of the web
        // bitmap, which is drawn from the top.
        center = new PointF(getWidth() / 2, webBitmap.getHeight() / 2); //用于划线

        // 计算雷达网的位置(左右留出空隙)
        Rect src = null;
        // A null source draws the whole bitmap, and the destination matches the bitmap's own size,
        // centered horizontally.
        Rect dst = new Rect((getWidth() - webBitmap.getWidth()) / 2, 0, getWidth() - (getWidth() - webBitmap.getWidth()) / 2, webBitmap.getHeight());

        canvas.drawBitmap(webBitmap, src, dst, new Paint());

        firstFrame = false;
        drawRadar(canvas);

        // Only axis 0 decides whether another frame follows. computePoints checks the same
        // condition, so all axes stop growing when axis 0 does.
        if (displayValues[0] < values.get(0))
        {
            invalidate();
        }
    }

    /**
     * 画雷达图
     */
    private void drawRadar(Canvas canvas)
    {
        // 画笔：填充
        Paint fillPaint = new Paint();
        fillPaint.setColor(colors[0]);
        fillPaint.setAntiAlias(true);
        // 画笔：线
        Paint outlinePaint = new Paint();
        outlinePaint.setColor(colors[3]);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setAlpha(204);
        outlinePaint.setAntiAlias(true);

        // computePoints also advances the animation, so it has to run exactly once per frame.
        List<PointF> points = computePoints(values);

        // Triangle i spans vertex i and vertex i+1, wrapping to vertex 0 after the last, and is
        // filled with colors[i], so colors needs at least five entries. Each spoke uses colors[3]
        // at alpha 204.
        for (int i = 0; i < points.size(); i++)
        {
            Path path = new Path();

            fillPaint.setColor(colors[i]); // 填充色

            path.moveTo(center.x, center.y);
            path.lineTo(points.get(i).x, points.get(i).y);
            if (i == points.size() - 1)
            { // 首尾相接
                path.lineTo(points.get(0).x, points.get(0).y);
            } else
            {
                path.lineTo(points.get(i + 1).x, points.get(i + 1).y);
            }
            path.close();

            canvas.drawPath(path, fillPaint);
            canvas.drawLine(center.x, center.y, points.get(i).x, points.get(i).y, outlinePaint);
        }

    }

    /**
     * 计算五边形顶点的坐标
     */
    protected List<PointF> computePoints(List<Float> values)
    {
        List<PointF> points = new ArrayList<PointF>();

        for (int i = 0; i < 5; i++)
        {
            if (displayValues[0] < values.get(0))
            {
                displayValues[i] = displayValues[i] + targetValues[i];
                targetValues[i] = targetValues[i] - (targetValues[i] / 20f);
            }
            PointF p = new PointF();
            p.set((float) (center.x - displayValues[i] * radius * Math.sin(i * 2f * Math.PI / 5.0f)),
                    (float) (center.y - displayValues[i] * radius * Math.cos(i * 2f * Math.PI / 5.0f)));
            points.add(p);
        }

        return points;
    }
}
