/*
 * Turns an HTML body into styled text for a TextView, after replacing newlines with <br/> tags.
 * Each image tag gets a 1×1 transparent placeholder at once. When the image loader is initialised,
 * it fetches the bitmap, puts it into the placeholder scaled to fit, and sets the text again so
 * the view measures the new size. When images are clickable and the activity is a
 * FragmentActivity, each image span is also covered by an ImageClickSpan, and link movement is
 * switched on.
 */
package com.up91.android.exercise.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Renders a question's complex body (HTML with images) into a TextView. Images load
 * asynchronously and are scaled to the text width (less reservedWidth pixels); with
 * imageClickable set, a tap on an image opens its preview.
 */
public class ComplexBodyRenderer {

    public static void render(final TextView textView, final int reservedWidth, String body,
                              final Activity activity, final boolean imageClickable) {
        // A null or empty body clears the view, so no text from an earlier render is left behind.
        if (TextUtils.isEmpty(body)) {
            textView.setText("");
            return;
        }
        final String html = body.replace("\n", "<br/>");
        textView.setText(build(textView, reservedWidth, html, activity, imageClickable));
        // LinkMovementMethod passes taps in the text to the spans under them; it is set only when
        // image spans should take taps.
        if (imageClickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static CharSequence build(final TextView textView, final int reservedWidth, final String html,
                                      final Activity activity, final boolean imageClickable) {
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Html keeps the returned drawable inside its image span, so this holder stays in
                // place while level 1 later switches it to the bitmap; level 0 is transparent.
                final LevelListDrawable holder = new LevelListDrawable();
                holder.addLevel(0, 0, new ColorDrawable(0x00000000));
                // The span takes its size from these bounds, so the image slot stays almost empty
                // until the bitmap arrives.
                holder.setBounds(0, 0, 1, 1);
                // If the loader is not initialised, the placeholder stays empty for good.
                if (ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }
                            BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // For example, a 1200×800 bitmap in a 700-pixel view with
                            // reservedWidth 100 gives maxWidth 600 and shows at 600×400. A
                            // narrower bitmap keeps its size, and so does any bitmap while the
                            // view has no width yet (maxWidth ≤ 0).
                            int maxWidth = textView.getWidth() - reservedWidth;
                            if (maxWidth > 0 && width > maxWidth) {
                                height = height * maxWidth / width;
                                width = maxWidth;
                            }
                            holder.addLevel(1, 1, drawable);
                            holder.setBounds(0, 0, width, height);
                            holder.setLevel(1);
                            // Setting the same text again makes the TextView lay out again with
                            // the drawable's new bounds.
                            textView.setText(textView.getText());
                        }
                    });
                }
                return holder;
            }
        }, null);
        // Without clicks, or with an activity that is not a FragmentActivity, the plain Spanned is
        // returned.
        if (!imageClickable || !(activity instanceof FragmentActivity)) {
            return spanned;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // Each ImageSpan gets an ImageClickSpan over the same range, and the ImageSpan itself is
        // kept, so the picture still draws.
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.setSpan(new ImageClickSpan(image, (FragmentActivity) activity), text.getSpanStart(image),
                    text.getSpanEnd(image), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
