/*
 * Adapts Glide to the UnicornImageLoader interface: loadImage decodes the URI as a bitmap
 * asynchronously and reports success or failure to the optional listener. The application context
 * is kept so the loader does not hold on to an Activity.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 图片加载对象
 */
public class GlideImageLoader implements UnicornImageLoader {

    Context context;

    public GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        int w = width;
        int h = height;
        // A non-positive width or height makes both dimensions full size, so a request for 200 by
        // 0 loads the original image rather than one 200 wide.
        if (w <= 0 || h <= 0) {
            w = Target.SIZE_ORIGINAL;
            h = Target.SIZE_ORIGINAL;
        }
        Glide.with(context)
                .load(uri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(w, h) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null listener is allowed, and the result is then dropped.
                        if (listener != null) {
                            listener.onLoadComplete(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onLoadFailed(e);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }
}
