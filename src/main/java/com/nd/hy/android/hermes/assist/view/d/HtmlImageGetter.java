/*
 * Supplies inline images for HTML rendered into a TextView. Each image URL gets a
 * ScaledImageDrawable at once, and the bitmap fills it later, either from a static URL-to-bitmap
 * cache or from Glide. The Glide callbacks show a loading or failure placeholder and then the real
 * bitmap. After each change the TextView's text is set again so it lays out against the drawable's
 * new bounds. The TextView is held weakly, so every path first checks that it still exists and
 * stops quietly if it does not.
 */
package com.nd.hy.android.hermes.assist.view.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class HtmlImageGetter implements Html.ImageGetter {

    /**
     * Shared by all instances and keyed by URL. A WeakHashMap holds its keys weakly, so an entry
     * can disappear once its URL string is no longer referenced elsewhere, and that image is then
     * fetched again.
     */
    private static WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();

    private final WeakReference<TextView> textViewRef;

    private final WeakReference<ImageLoadCallback> callbackRef;

    /**
     * Target width in pixels passed to ScaledImageDrawable.setImage; 0 or less means use the
     * bitmap's own width.
     */
    private final int imageWidth;

    public HtmlImageGetter(TextView textView, int width) {
        this.textViewRef = new WeakReference<>(textView);
        this.callbackRef = new WeakReference<>(null);
        this.imageWidth = width;
    }

    @Override
    public Drawable getDrawable(final String url) {
        // The same drawable is returned now and changed later by the callbacks, so the image span
        // keeps pointing at the object that gets filled.
        final ScaledImageDrawable drawable = new ScaledImageDrawable();
        // Once the TextView has been collected nothing can be refreshed, so no drawable is
        // produced.
        if (textViewRef.get() == null) {
            return null;
        }

        // On a cache hit the bitmap is applied right away, and no loading placeholder appears.
        Bitmap cachedBitmap = bitmapCache.get(url);
        if (cachedBitmap != null) {
            TextView textView = textViewRef.get();
            if (textView == null) {
                return drawable;
            }
            if (cachedBitmap != null) {
                drawable.setImage(textView.getContext(), cachedBitmap, imageWidth);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                refreshView(drawable);
            }
            return drawable;
        } else {
            // On a cache miss the load uses the application context, so the request is not bound
            // to an activity. thumbnail(0.1f) requests a tenth-size version alongside the full
            // image, and DiskCacheStrategy.ALL keeps both source and resized data on disk.
            Glide.with(AppContextHolder.getContext())
                    .load(url)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            onBitmapReady(resource, glideAnimation);
                        }

                        // Can run more than once, first for the thumbnail and then for the full
                        // image. Each run replaces the drawable's bitmap, overwrites the cache
                        // entry and lays out the text again.
                        public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            TextView textView = textViewRef.get();
                            if (textView == null) {
                                return;
                            }
                            if (bitmap != null) {
                                drawable.setImage(textView.getContext(), bitmap, imageWidth);
                                bitmapCache.put(url, bitmap);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                refreshView(drawable);
                                // Posted only after a real bitmap arrives, never for the loading
                                // or failure placeholders.
                                EventBus2.post("UPDATE_QUESTION_ICON");
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholderDrawable) {
                            super.onLoadStarted(placeholderDrawable);
                            TextView textView = textViewRef.get();
                            if (textView == null) {
                                return;
                            }
                            // The loading placeholder is decoded from resources at each load start
                            // and sized to the same target width.
                            Bitmap bitmap = BitmapFactory.decodeResource(textView.getResources(), R.drawable.exercise_image_load_begin);
                            drawable.setImage(textView.getContext(), bitmap, imageWidth);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            refreshView(drawable);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            TextView textView = textViewRef.get();
                            if (textView == null) {
                                return;
                            }
                            Bitmap bitmap = BitmapFactory.decodeResource(textView.getResources(), R.drawable.exercise_image_load_fail);
                            // The failure image is cached under the URL, so later lookups take the
                            // cache-hit path and show it without a new network request, until the
                            // entry is dropped.
                            bitmapCache.put(url, bitmap);
                            drawable.setImage(textView.getContext(), bitmap, imageWidth);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            refreshView(drawable);
                        }
                    });
        }
        return drawable;
    }


    private void refreshView(Drawable drawable) {
        TextView textView = textViewRef.get();
        if (textView == null) {
            return;
        }
        // Setting the same text again makes the TextView measure the image spans again with the
        // drawable's updated bounds; invalidate alone only redraws the old layout.
        textView.setText(textView.getText());
        textView.invalidate();
        ImageLoadCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onImageLoaded();
        }
    }

    /**
     * Listener that refreshView notifies after it has refreshed the view, when a callback is set.
     */
    public interface ImageLoadCallback {
        void onImageLoaded();
    }

}
