/*
 * Shows one document page image with loading and reload placeholders, and keeps the zoom level in
 * step across every live page. loadPage adds a file scheme when needed and asks Glide to load into
 * a target that switches between the photo, loading and reload views. After a bitmap arrives the
 * static sharedScale is applied, so new pages open at the current zoom. Each instance joins a
 * static weak-reference list when built and leaves it on detach. When the page that last saw a
 * touch changes zoom, onMatrixChanged derives a scale relative to scale 1, clamps it to 1–5,
 * stores it and pushes it to every registered page.
 */
package com.nd.hy.android.reader.image.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nd.hy.android.reader.core.ReaderEventDispatcher;
import com.nd.hy.android.reader.image.widget.listener.ScaleSyncListener;
import com.nd.hy.android.reader.image.widget.photoview.PhotoView;
import com.nd.hy.android.reader.image.widget.photoview.PhotoViewAttacher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImagePageView extends FrameLayout implements ScaleSyncListener, PhotoViewAttacher.OnMatrixChangeListener
{
    protected PhotoView photoView;
    protected View loadingView;
    protected View reloadView;
    protected SimpleTarget<Bitmap> imageTarget;
    protected boolean fitWidth;

    public ImagePageView(Context context, boolean fitWidth) {
        super(context);
        this.fitWidth = fitWidth;
        initView(context);
    }

    private void initView(Context context) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so later lookups and the click
        // listener below all apply to this page view.
        View inflaterView = inflater.inflate(com.nd.hy.android.reader.image.R.layout.reader_image_page_view, this, true);
        photoView = (PhotoView) inflaterView.findViewById(com.nd.hy.android.reader.image.R.id.pv_image);
        photoView.setFitWidth(fitWidth);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        loadingView = inflaterView.findViewById(com.nd.hy.android.reader.image.R.id.ll_loading);
        reloadView = inflaterView.findViewById(com.nd.hy.android.reader.image.R.id.tv_reload);

        imageTarget = new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                showBitmap(resource, glideAnimation);
            }

            public void showBitmap(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
                loadingView.setVisibility(GONE);
                photoView.setVisibility(VISIBLE);
                photoView.setImageBitmap(bitmap);
                // sharedScale is read when the runnable runs 80 ms later, so a page loaded while
                // others are zoomed opens at the current shared zoom.
                photoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        photoView.setScale(sharedScale);
                        photoView.postInvalidate();
                    }
                }, 80);
            }

            @Override
            public void onLoadStarted(Drawable placeholder){
                super.onLoadStarted(placeholder);
                // Clears any earlier bitmap so a stale image is not shown behind the loading view,
                // and hides the reload prompt from a previous failure.
                photoView.setImageBitmap(null);
                loadingView.setVisibility(VISIBLE);
                reloadView.setVisibility(GONE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable){
                super.onLoadFailed(e, errorDrawable);
                photoView.setImageBitmap(null);
                loadingView.setVisibility(GONE);
                reloadView.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadCleared(Drawable placeholder){
                super.onLoadCleared(placeholder);
                // Runs when Glide clears the request, such as from onDetachedFromWindow, leaving
                // all three views hidden.
                photoView.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                reloadView.setVisibility(GONE);
            }

        };

        // Matches the upper clamp applied to the shared scale in onMatrixChanged.
        photoView.setMaximumScale(5f);
        photoView.setOnMatrixChangeListener(this);
        reloadView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retries with the stored imageUrl, so it depends on loadPage having run first.
                loadImage();
            }
        });

        // Registered from construction until detach, so a page receives propagated scales during
        // that whole span.
        registerInstance();

        //点击屏幕，交给 ReaderEventDispatcher 处理
        inflaterView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(ReaderEventDispatcher.get(appId) != null)
                {
                    ReaderEventDispatcher.get(appId).onGestureSingleTapUp(null);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        //父控件能处理单击时，由父控件处理 photoView 的单击事件
        if(getParent() instanceof PhotoViewAttacher.OnViewTapListener)
        {
            // In the pager case the parent is HackyViewPager, so taps on the photo drive its edge
            // paging.
            photoView.setOnViewTapListener((PhotoViewAttacher.OnViewTapListener) getParent());
        }
    }

    protected int position;
    protected String appId;
    protected String imageUrl;
    public void loadPage(int position, String imageUrl)
    {
        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://") && !imageUrl.startsWith("file://")) {
            imageUrl = "file://" + imageUrl;
        }

        this.position = position;
        this.imageUrl = imageUrl;
        loadImage();
    }

    private void loadImage() {
        Glide.with(getContext()).load(imageUrl).asBitmap().into(imageTarget);
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    /**
     * Pixel width of the display rect at the previous matrix change; 0 until the first one.
     */
    int lastWidth;
    @Override
    public void onMatrixChanged(RectF rect) {
        // Only the page last touched broadcasts; pages rescaled by propagation have another
        // position, so they do not broadcast again.
        if(touchedPosition == position) {
            int w = (int) rect.width();

            if(lastWidth == w) {
                //没缩放，移动时
                return;
            }

            //第一次 赋值
            if(lastWidth == 0) {
                lastWidth = w;
                return;
            }
            lastWidth = w;
            //相对于 scale 为 1 时显示宽度的缩放比例
            sharedScale = rect.width() / (int)(photoView.getDisplayRect().width() / photoView.getScale());

            //限制在 1 ~ 5 之间
            if(sharedScale > 5f) {
                sharedScale = 5f;
            }else if(sharedScale < 1) {
                sharedScale = 1;
            }

            if(ReaderEventDispatcher.get(appId) != null)
            {
                ReaderEventDispatcher.get(appId).onAction();
            }

            //传递scale 给 其他实例
            propagateScale(sharedScale);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        unregisterInstance();
        // Cancels any pending load and fires onLoadCleared on the target.
        Glide.clear(this.imageTarget);
    }

    /**
     * One value for all instances in the process; resetSharedScale returns it to 1.
     */
    private static float sharedScale = 1f;

    public static void resetSharedScale() {
        ImagePageView.sharedScale = 1f;
    }

    /**
     * Set in onInterceptTouchEvent of whichever page last saw a touch; starts at 0.
     */
    private static int touchedPosition;

    /**
     * Weak references let pages be collected; cleared entries are skipped rather than removed.
     */
    private static List<WeakReference<ScaleSyncListener>> instances = new ArrayList<>();
    private synchronized void registerInstance() {
        // The scan keeps each instance in the list at most once.
        boolean isExist = false;
        //检测是否已注册
        for(WeakReference<ScaleSyncListener> ssl : instances) {
            if(ssl.get() == null) {
                continue;
            }
            if(ssl.get() == this) {
                isExist = true;
                break;
            }
        }

        if(!isExist) {
            instances.add(new WeakReference<ScaleSyncListener>(this));
        }
    }
    private synchronized void unregisterInstance() {
        for (Iterator<WeakReference<ScaleSyncListener>> it = instances.iterator(); it.hasNext();) {
            WeakReference<ScaleSyncListener> ssl = it.next();
            if (ssl.get() == null) {
                continue;
            }
            if (ssl.get() == this) {
                it.remove();
                break;
            }
        }
    }

    private synchronized void propagateScale(float scale) {
        for(WeakReference<ScaleSyncListener> ssl : instances) {
            if(ssl.get() == null) {
                continue;
            }

            ssl.get().onScaleChanged(position, scale);
        }
    }

    //接收其他页面同步过来的 scale
    @Override
    public void onScaleChanged(int position, float scale)
    {
        // Any page at the same position as the sender ignores the broadcast, so the page being
        // zoomed is not rescaled again.
        if(this.position == position) {
            return;
        }
        photoView.setScale(scale);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // onInterceptTouchEvent sees events bound for the children, so a touch on the photo still
        // marks this page as touched.
        touchedPosition = position;
        return super.onInterceptTouchEvent(ev);
    }

    public void setFitWidth(boolean enabled){
        // Stores the flag only; photoView took its fit-width setting in initView from the
        // constructor value.
        this.fitWidth = enabled;
    }
}
