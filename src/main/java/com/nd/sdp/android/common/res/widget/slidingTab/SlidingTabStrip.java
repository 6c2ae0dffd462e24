/*
 * Draws the tab row's decorations beneath and between the child tab views held in this horizontal
 * layout. The constructor reads optional style attributes and fills any missing color or size from
 * skin colors and display density. It stores these in paints and in a default colorizer.
 * onViewPagerPageChanged records the selected tab and its fractional scroll offset, then
 * invalidates the view. onDraw then paints a full-width bottom border, an indicator that slides
 * toward the next tab with a blended color, and a vertical divider after each tab except the last.
 * A custom colorizer, once set, replaces the default one until either color setter clears it.
 */
package com.nd.sdp.android.common.res.widget.slidingTab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.sdp.android.common.res.R;
import com.nd.sdp.android.common.res.utils.CommonSkinUtils;

class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 1;
    /**
     * -1 means the style did not set a value; the constructor then replaces it with 1dp converted
     * to pixels.
     */
    private int mBottomBorderThickness = -1;

    private static final int DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    /**
     * Uses the same -1 marker as the border thickness; it is replaced by 3dp in pixels when the
     * style gives no height.
     */
    private int mSelectedIndicatorThickness = -1;

    private static final float DEFAULT_DIVIDER_THICKNESS_DIPS = 0.5f;
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    /**
     * Fraction of the strip height that each divider spans; onDraw clamps it to 0..1, so the
     * default 0.5 draws dividers half as tall as the strip.
     */
    private float mDividerHeight = DEFAULT_DIVIDER_HEIGHT;

    private final Paint mBottomBorderPaint;
    private final Paint mSelectedIndicatorPaint;
    private final Paint mDividerPaint;

    private final SimpleTabColorizer mDefaultTabColorizer;
    /**
     * When non-null, onDraw uses it instead of mDefaultTabColorizer.
     */
    private SlidingTabLayout.TabColorizer mCustomTabColorizer;


    private int mSelectedPosition;
    /**
     * How far the indicator has moved from mSelectedPosition toward the next tab; 0 means it sits
     * exactly under the selected tab.
     */
    private float mSelectionOffset;

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default when it has no background, so without this the
        // border, indicator and dividers would never be drawn.
        setWillNotDraw(false);

        // Zero also means "not set", so a styled color that resolves to 0 (fully transparent) is
        // replaced by the skin default below.
        int defaultBottomBorderColor = 0;
        int defaultSelectedIndicatorColor = 0;
        int defaultDividerColor = 0;
        int defaultDividerThickness = -1;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
        final int indexCount = a.getIndexCount();
        if (indexCount > 0) {
            // Only attributes present in the XML are visited, so unset ones keep their marker
            // values.
            for (int index = 0; index < indexCount; index++) {
                int styleIndex = a.getIndex(index);
                if (styleIndex == R.styleable.SlidingTabLayout_stlBottomBorderColor) {
                    // Colors are read as resource ids and resolved through the skin utility rather
                    // than taken as raw color values.
                    defaultBottomBorderColor = CommonSkinUtils.getColor(context, a.getResourceId(styleIndex, 0));
                } else if (styleIndex == R.styleable.SlidingTabLayout_stlBottomBorderHeight) {
                    mBottomBorderThickness = (int) a.getDimension(styleIndex, -1);
                } else if (styleIndex == R.styleable.SlidingTabLayout_stlSelectedIndicatorColor) {
                    defaultSelectedIndicatorColor = CommonSkinUtils.getColor(context, a.getResourceId(styleIndex, 0));
                } else if (styleIndex == R.styleable.SlidingTabLayout_stlSelectedIndicatorHeight) {
                    mSelectedIndicatorThickness = (int) a.getDimension(styleIndex, -1);
                } else if (styleIndex == R.styleable.SlidingTabLayout_stlDividerColor) {
                    defaultDividerColor = CommonSkinUtils.getColor(context, a.getResourceId(styleIndex, 0));
                } else if (styleIndex == R.styleable.SlidingTabLayout_stlDividerHeight) {
                    // Read as a plain float fraction, not as a dimension.
                    mDividerHeight = a.getFloat(styleIndex, DEFAULT_DIVIDER_HEIGHT);
                } else if (styleIndex == R.styleable.SlidingTabLayout_stlDividerWidth) {
                    defaultDividerThickness = (int) a.getDimension(styleIndex, -1);
                }
            }
        }

        // Turns the dip defaults into pixels; at density 3.0, for example, the 1dp border becomes
        // 3px and the 3dp indicator becomes 9px.
        final float density = getResources().getDisplayMetrics().density;

        if (defaultBottomBorderColor == 0) {
            defaultBottomBorderColor = CommonSkinUtils.getColor(context, R.color.navigation_title_second_separate_color);
        }

        if (mBottomBorderThickness == -1) {
            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        }

        if (defaultSelectedIndicatorColor == 0) {
            defaultSelectedIndicatorColor = CommonSkinUtils.getColor(context, R.color.navigation_title_second_line_color);
        }

        if (mSelectedIndicatorThickness == -1) {
            mSelectedIndicatorThickness = (int) (DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS * density);
        }

        if (defaultDividerColor == 0) {
            defaultDividerColor = CommonSkinUtils.getColor(context, R.color.navigation_title_second_separate_color);
        }

        // The field starts at 0.5, so this branch applies only when the style sets the height to
        // -1.
        if (mDividerHeight == -1) {
            mDividerHeight = (int) (DEFAULT_DIVIDER_HEIGHT * density);
        }

        if (defaultDividerThickness == -1) {
            // The cast truncates, so at density 1.0 the 0.5dp default becomes a 0px stroke width,
            // and at density 2.0 it becomes 1px.
            defaultDividerThickness = (int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density);
        }

        mDefaultTabColorizer = new SimpleTabColorizer();
        mDefaultTabColorizer.setIndicatorColors(defaultSelectedIndicatorColor);
        mDefaultTabColorizer.setDividerColors(defaultDividerColor);

        mBottomBorderPaint = new Paint();
        mBottomBorderPaint.setColor(defaultBottomBorderColor);

        // Its color is set from the colorizer on every draw, so none is set here.
        mSelectedIndicatorPaint = new Paint();

        mDividerPaint = new Paint();
        mDividerPaint.setStrokeWidth(defaultDividerThickness);
        // Recycled only after all reads are done; the TypedArray must not be used after this
        // point.
        a.recycle();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        // Redraws so the new colors take effect at once.
        invalidate();
    }

    void setSelectedIndicatorColors(int color) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        // The default colorizer returns this one color for every tab position.
        mDefaultTabColorizer.setIndicatorColors(color);
        invalidate();
    }

    void setDividerColors(int color) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setDividerColors(color);
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        // Each call stores the new state and schedules a redraw, so the indicator follows the
        // scroll frame by frame.
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Clamped to 0..1 so a styled fraction outside that range can neither exceed the strip
        // height nor go negative.
        final float dividerHeightPx = Math.min(Math.max(0f, mDividerHeight), 1f);
        // Example: a fraction of 0.5 on a 48px strip gives 24px dividers.
        final int dividerHeight = (int) (dividerHeightPx * height);
        // Chosen once per frame so the indicator and divider colors come from the same source.
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
                ? mCustomTabColorizer
                : mDefaultTabColorizer;

        // Bottom border across the whole strip
        canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height,
                mBottomBorderPaint);
        // Indicator under the current selection
        if (childCount > 0) {
            // mSelectedPosition is used directly as a child index, so it must lie within
            // 0..childCount-1 whenever there are children.
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);

            // Interpolates only while moving toward a following tab; the last tab has no next
            // child to move to.
            if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    // Weighted toward nextColor by the offset, so at 0.25 the result is three
                    // quarters current color and one quarter next color.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Each edge is interpolated linearly: with offset 0.25, left 0 and next left 200,
                // the indicator starts at x=50.
                left = (int) (mSelectionOffset * nextTitle.getLeft() +
                        (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() +
                        (1.0f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(color);

            // The top sits one extra pixel higher, so the bar is mSelectedIndicatorThickness + 1
            // pixels tall and covers the bottom border.
            canvas.drawRect(left, height - 1 - mSelectedIndicatorThickness, right,
                    height, mSelectedIndicatorPaint);
        }

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeight) / 2;
        // Dividers sit at each tab's right edge, so n tabs get n-1 dividers, centered vertically:
        // on a 48px strip with 24px dividers they run from y=12 to y=36.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            // Colored by divider index, which a custom colorizer may vary; the default colorizer
            // returns one color for all.
            mDividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeight, mDividerPaint);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Alpha from both inputs is ignored and the result is always opaque, since Color.rgb sets
        // alpha to 255; each channel is truncated, so red 200 and 0 at ratio 0.25 gives 50.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    View getTabView(int position) {
        // Returns null for a position outside the current children, as getChildAt does.
        return getChildAt(position);
    }

    /**
     * Ignores the position argument, so every tab shares one indicator color and one divider
     * color.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int mIndicatorColors;
        private int mDividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return mIndicatorColors;
        }

        @Override
        public final int getDividerColor(int position) {
            return mDividerColors;
        }

        void setIndicatorColors(int color) {
            mIndicatorColors = color;
        }

        void setDividerColors(int color) {
            mDividerColors = color;
        }
    }

}
