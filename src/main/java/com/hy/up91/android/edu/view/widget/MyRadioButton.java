/*
 * Radio button that can draw a badge on top of its normal look: either a plain dot, or a dot with
 * unread text near its top-left padding. The setters only store settings, and only setShowPoint
 * redraws. onDraw fills any padding, size, color or radius still at zero from dimension resources,
 * creates paints lazily, and picks the layout from position and showUnreadCount.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.up591.android.R;

/**
 * 可显示圆点或未读数标识的单选按钮。
 */
public class MyRadioButton extends RadioButton {

    /**
     * Position flags as bit values. onDraw only tests position for equality with
     * POSITION_OFFSET_RIGHT.
     */
    public static int POSITION_START = 0x0001;

    public static int POSITION_TOP = 0x0002;

    public static int POSITION_END = 0x0004;

    public static int POSITION_BOTTOM = 0x0008;

    /**
     * Combines START and END: 0x0001 | 0x0004 = 0x0005.
     */
    public static int POSITION_CENTER = POSITION_START | POSITION_END;

    /**
     * 文字右偏移
     */
    public static int POSITION_OFFSET_RIGHT = 0x0006;
    /**
     * 显示的未读文本
     */
    private String unreadText;
    /**
     * 位置
     */
    private int position;
    /**
     * Both are read from dimension resources the first time a dot is drawn while they are still
     * zero.
     */
    private int defaultHeight;
    private int padding;
    /**
     * 是否显示圆形标识.
     */
    private boolean showPoint;
    private Paint textPaint;
    private Paint circlePaint;


    /**
     * 是否显示未读数量
     */
    private boolean showUnreadCount = false;

    /**
     * 显示点圆形标识的颜色
     */
    private int circularPointColor = Color.RED;

    /**
     * 显示点圆形标识的半径
     */
    private int circularPointRadius;

    public MyRadioButton(Context context) {
        super(context);
        // Every constructor sets a 4dp radius, so the resource fallback in onDraw only applies
        // after setCircularPointRadius(0).
        circularPointRadius = DensityUtil.dip2px(context, 4f);
    }

    public MyRadioButton(Context context, AttributeSet attr) {
        super(context, attr);
        circularPointRadius = DensityUtil.dip2px(context, 4f);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circularPointRadius = DensityUtil.dip2px(context, 4f);
    }


    /**
     * 显示未读文本
     *
     * @param count 未读数量
     */
    public void setUnread(int count) {
        // Stored only; the text shows on the next redraw.
        unreadText = String.valueOf(count);
    }

    /**
     * 显示未读文本
     *
     * @param text 显示的未读数量
     */
    public void setUnread(String text) {
        unreadText = text;
    }

    /**
     * 是否显示标志点
     *
     * @param showPoint
     */
    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    /**
     * 设置位置
     *
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置是否显示未读
     *
     * @param isShowUnreadCount
     */
    public void setIsShowUnreadCount(boolean isShowUnreadCount) {
        this.showUnreadCount = isShowUnreadCount;
    }

    /**
     * 显示点圆形标识的半径
     *
     * @param circularPointRadius
     */
    public void setCircularPointRadius(int circularPointRadius) {
        this.circularPointRadius = circularPointRadius;
    }

    /**
     * 显示点圆形标识的颜色
     *
     * @param circularPointColor
     */
    public void setCircularPointColor(int circularPointColor) {
        // A new paint is built on each call, and the color applies to the next draw. onDraw only
        // creates its own default paint while this one is still null.
        circlePaint = new Paint();
        this.circularPointColor = circularPointColor;
        circlePaint.setColor(this.circularPointColor);
        circlePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPoint) {
            float xoffset = 0;
            if (defaultHeight == 0) {
                defaultHeight = getResources().getDimensionPixelSize(R.dimen.msg_default_height);
            }
            if (padding == 0) {
                padding = getResources().getDimensionPixelSize(R.dimen.msg_default_padding);
            }
            if (circularPointColor == 0) {
                circularPointColor = Color.RED;
            }
            if (circularPointRadius == 0) {
                circularPointRadius = getResources().getDimensionPixelSize(R.dimen.msg_default_radius);
            }
            // Shifts the badge three fifths across, using integer division. Example: width 201
            // gives (201 / 5) * 3 = 120.
            if (position == POSITION_OFFSET_RIGHT) {
                xoffset = (getWidth() / 5) * 3;
            }
            if (circlePaint == null) {
                circlePaint = new Paint();
                circlePaint.setColor(circularPointColor);
                circlePaint.setAntiAlias(true);
            }

            if (showUnreadCount) {
                // The text paint is created once and reused, so a size set in the non-numeric
                // branch stays for later draws.
                if (textPaint == null) {
                    textPaint = new Paint();
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setColor(Color.BLACK);
                    textPaint.setTextSize(15);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                }

                if (unreadText != null) {
                    canvas.drawCircle(xoffset + padding, padding + circularPointRadius, circularPointRadius, circlePaint);
                    //绘制文本
                    float textX = xoffset + padding, textY;
                    if (isNumeric(unreadText)) {
                        // For numbers, the baseline is the circle center plus half the 15 px text
                        // size, minus the msg_default_radius dimension. When the radius equals
                        // that dimension, this works out to padding + 7.5.
                        textY = padding + circularPointRadius + textPaint.getTextSize() / 2 - getResources().getDimensionPixelSize(R.dimen.msg_default_radius);
                    } else {
                        // Non-numeric text such as "99+" switches to the h4 size and uses the
                        // circle center as its baseline.
                        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.h4));
                        textY = padding + circularPointRadius;
                    }

                    //绘制文字
                    canvas.drawText(unreadText, textX, textY, textPaint);
                }
            } else {
                // For a dot only, the center is x = width / 2 + defaultHeight / 4 (both integer
                // divisions) and y = padding.
                canvas.drawCircle(getWidth() / 2 + defaultHeight / 4, padding, circularPointRadius, circlePaint);
            }
        }
    }

    private boolean isNumeric(String str) {
        try {
            // Anything Integer.valueOf rejects counts as non-numeric, including "99+" and values
            // outside the int range. The exception is printed before returning false.
            Integer.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
