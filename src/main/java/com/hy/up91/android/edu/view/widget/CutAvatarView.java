/*
 * Image view for cropping an avatar. It fits the bitmap to the view, lets the user drag, pinch or
 * double-tap to move and scale it, and shades everything outside a centered square with a white
 * border. setCropSize derives the half-side of that square (circleRadius) from the view size,
 * takes the bitmap from the current drawable and builds the starting matrix with fitToView.
 * onTouchEvent then edits matrix, starting each drag or pinch from a copy kept in savedMatrix, and
 * pushes the result to the view after every event. The paints and matrices from initPaints must
 * exist before setCropSize runs, which every constructor ensures.
 */
package com.hy.up91.android.edu.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 一个扩展的图片视图可以支持手势裁切 头像裁切界面
 */
public class CutAvatarView extends AppCompatImageView {

    /**
     * matrix is the live image transform. savedMatrix holds its state at the start of a drag or
     * pinch, so each move is applied to that snapshot instead of piling up on the last move.
     */
    Matrix matrix, savedMatrix;
    private Bitmap bitmap;

    // circle crop area
    private float circleRadius;

    /**
     * baseScale is the fit-to-view scale. maxScale is the double-tap zoom factor, which fitToView
     * may lower.
     */
    private float baseScale, maxScale = 2.2f;
    /**
     * Fit offsets computed by fitToView, reused when a double tap zooms back out.
     */
    private float translateX;
    private float translateY;

    /**
     * 遮罩画笔
     */
    private Paint clearPaint;

    /**
     * 阴影画笔
     */
    private Paint shadowPaint;

    /**
     * 正方形边框画笔
     */
    private Paint borderPaint;

    /**
     * When true, onDraw draws only the image, without shade or border.
     */
    private boolean disabled = false;
    /**
     * Subtracted from the tap y before toggleZoom works out its focus shift.
     */
    private int offsetY = 0;

    // 0 none 1 move 2 zoom
    int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float oldDistance = 1.0f;

    /**
     * Event time of the last ACTION_DOWN. A new down within 250 ms of it counts as a double tap.
     */
    private long lastClickTime = 0;
    private boolean zoomed = false;
    float[] matrixValues = new float[9];
    private RectF viewRect;

    private Context context;

    /**
     * 根据剪切宽高开始绘制
     *
     * @param cropW
     * @param cropH
     */
    public void setCropSize(int cropW, int cropH) {
        // A zero side means the view has not been laid out yet, because onMeasure calls this
        // before the first layout, so nothing is set up.
        if (cropW == 0 || cropH == 0) {
            return;
        }

        // Half the shorter side minus 23dp. Example: 1080x1920 px at density 3 gives 540 - 69 =
        // 471, which is a 942 px square.
        if (cropW < cropH) {
            circleRadius = cropW * 0.5f - dpToPx(context, 23);
        } else {
            circleRadius = cropH * 0.5f - dpToPx(context, 23);
        }

        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable != null)
            bitmap = drawable.getBitmap();
        // Without a bitmap there is nothing to fit. A drawable of a type other than BitmapDrawable
        // makes the cast above throw.
        if (bitmap == null)
            return;

        // The MATRIX scale type makes the view draw through setImageMatrix, which every later
        // transform depends on.
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageBitmap(bitmap);
        fitToView(true, true);
        setImageMatrix(matrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setCropSize(getWidth(), getHeight());
    }

    /**
     * Paint初始化
     */
    private void initPaints() {
        matrix = new Matrix();
        savedMatrix = new Matrix();

        // 阴影画笔
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xB0000000);

        // 镂空画笔
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setColor(0xffffffff);

        // 边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2.5f);

    }

    public CutAvatarView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CutAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public CutAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (disabled)
            return;
        // The layer bounds are cached from the first non-empty size. The shade and the hole go
        // into that offscreen layer, so clearing the hole removes only shade and not the image
        // drawn by super.onDraw.
        if (viewRect == null || viewRect.isEmpty())
            viewRect = new RectF(0, 0, getWidth(), getHeight());
        // 保存当前canvas
        int count = canvas.saveLayer(viewRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        int width = getWidth(), height = getHeight();

        // 画整体阴影
        canvas.drawRect(viewRect, shadowPaint);

        // Square with side 2 * circleRadius centered on the view. width / 2 is an integer division
        // done before the float math.
        RectF border = new RectF(width / 2 - circleRadius, height / 2 - circleRadius, width / 2 + circleRadius, height
                / 2 + circleRadius);

        // 还原画布重新抠图
        canvas.drawRect(border, clearPaint);
        // Restoring composites the shaded layer, with its cleared square, over the image. The
        // border is drawn after this on the main canvas, so the DST_OUT paint cannot erase it.
        canvas.restoreToCount(count);

        // 画边框
        canvas.drawRect(border, borderPaint);
    }

    /**
     * 缩放
     *
     * @param x
     * @param y
     */
    private void toggleZoom(float x, float y) {
        // From the zoomed state, this returns to the fit transform and drops any pan or pinch made
        // since.
        if (zoomed) {
            matrix.reset();
            matrix.postScale(baseScale, baseScale);
            matrix.postTranslate(translateX, translateY);
            zoomed = false;
        } else {
            zoomed = true;
            // Scaling about the origin and then shifting by -x(s - 1) keeps the tapped point
            // still. With s = 2.2 and x = 100, scaling moves the point to 220 and the shift of
            // -120 brings it back to 100.
            float focusX = -(x) * (maxScale - 1);
            float focusY = -(y - offsetY) * (maxScale - 1);
            matrix.postScale(maxScale, maxScale);
            matrix.postTranslate(focusX, focusY);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A down within 250 ms of the previous one toggles zoom instead of starting a
                // drag. lastClickTime is updated either way, so a third quick tap toggles again.
                if (event.getEventTime() - lastClickTime < 250) {
                    toggleZoom(event.getX(), event.getY());
                } else {
                    touchMode = 1;
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                }
                lastClickTime = event.getEventTime();
                break;
            // A second finger switches to pinch mode and records the starting finger distance and
            // midpoint against the saved matrix.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                savedMatrix.set(matrix);
                oldDistance = spacing(event);
                midPoint(midPoint, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag translates the saved matrix by the total finger movement since
                // ACTION_DOWN.
                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    float scale = spacing(event) / oldDistance;
                    matrix.set(savedMatrix);
                    matrix.getValues(matrixValues);
                    // Clamps the resulting x scale to [0.03, 22]. With a saved scale of 10 and a
                    // ratio of 3, the result 30 exceeds 22, so the ratio becomes 2.2.
                    if (matrixValues[Matrix.MSCALE_X] * scale > 22) {
                        scale = 22 / matrixValues[Matrix.MSCALE_X];
                    } else if (matrixValues[Matrix.MSCALE_X] * scale < 0.03f) {
                        scale = 0.03f / matrixValues[Matrix.MSCALE_X];
                    }
                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                break;
        }
        // Every event pushes the matrix, even one that changed nothing. Returning true keeps the
        // whole gesture coming to this view.
        setImageMatrix(matrix);
        return true;
    }

    /**
     * 缩放图片至适宜大小并居中
     *
     * @param horizontal True 时调整水平方向的位置
     * @param vertical   True 时调整垂直方向的位置
     */
    protected void fitToView(boolean horizontal, boolean vertical) {
        int width = getWidth(), height = getHeight();
        float imageWidth = bitmap.getWidth(), imageHeight = bitmap.getHeight();

        final float scaleX = width / imageWidth;
        final float scaleY = height / imageHeight;

        // The smaller ratio fits the whole bitmap inside the view. When the image shrinks and
        // 1/baseScale is below maxScale, maxScale drops to (1/baseScale + 0.5) / 2. Example:
        // baseScale 0.5 gives 2 < 2.2, so maxScale becomes 1.25.
        baseScale = scaleX < scaleY ? scaleX : scaleY;
        if (baseScale < 1 && 1 / baseScale < maxScale) {
            maxScale = (float) ((1 / baseScale + 0.5) / 2);
        }
        translateX = (width - imageWidth * baseScale) / 2;
        translateY = (height - imageHeight * baseScale) / 2;

        matrix.setScale(baseScale, baseScale);
        float deltaX = 0, deltaY = 0;
        // The copy maps the bitmap bounds through the scale alone, so rect starts at the origin
        // and holds the scaled size.
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float height2 = rect.height();
        float width2 = rect.width();

        if (vertical) {
            int viewHeight = getHeight();
            // An image shorter than the view is centered. Otherwise an edge that leaves a gap is
            // pulled to the view border. Example: 2160x2160 in a 1080x1920 view scales by 0.5 to
            // 1080x1080, so deltaY = (1920 - 1080) / 2 = 420 and deltaX = 0.
            if (height2 < viewHeight) {
                deltaY = (viewHeight - height2) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int viewWidth = getWidth();

            if (width2 < viewWidth) {
                deltaX = (viewWidth - width2) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        // Finally actually translate the matrix
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 触屏两点间距离
     *
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers. It is only reached while at least two fingers
        // are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 触屏两点位置
     *
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Rounds to the nearest pixel. Example: 23dp at density 2 gives (int)(46 + 0.5) = 46.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
