/*
 * Turns an HTML string into styled text in a TextView with images that load later and can be
 * tapped to enlarge. setHtmlText strips surrounding paragraph tags, parses with HtmlImageGetter
 * supplying the images, wraps every resulting ImageSpan in a ClickableImageSpan, and turns on link
 * movement so those spans receive taps.
 */
package com.nd.up91.module.exercise.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.xml.sax.XMLReader;

/**
 * Html处理工具类
 */
public class HtmlUtils {
    
    /**
     * Returns the parsed text it set, or null without touching the view when the view or the HTML
     * is null.
     */
    public static Spanned setHtmlText(TextView textView, int imageMaxWidth, String htmlText, FragmentActivity activity) {
        if (textView == null || htmlText == null) {
            return null;
        }
        // Zero means use the screen width less 32 converted by toPixels as the image width limit.
        int width = imageMaxWidth == 0 ? getImageWidth(activity, 32) : imageMaxWidth;
        Spanned spanned = fromHtml(textView, width, cleanHtml(htmlText));
        // Runs after parsing since ImageSpans exist only then; the cast holds because
        // Html.fromHtml returns a SpannableStringBuilder.
        attachImageClicks((Spannable) spanned, activity);
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanned);
        return spanned;
    }

    /**
     * 解析Html格式字符串
     */
    private static Spanned fromHtml(TextView textView, int imageMaxWidth, String htmlText) {
        return Html.fromHtml(htmlText, new HtmlImageGetter(textView, imageMaxWidth), new Html.TagHandler() {

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if ("img".equals(tag)) {
                    output.insert(output.length() - 1, " ");
                    output.append(" ");
                }
            }
        });
    }

    /**
     * 解析后的图片支持点击事件(查看大图)
     */
    private static void attachImageClicks(Spannable spannable, FragmentActivity activity) {

        // Cover each ImageSpan with a clickable image span
        int len = spannable.length();
        // Each ImageSpan gets a ClickableImageSpan over the same range, so a tap on the image
        // reaches the lightbox code.
        for (ImageSpan span : spannable.getSpans(0, len, ImageSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            ClickableImageSpan clickSpan = new ClickableImageSpan(span, activity);
            spannable.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * 清除无用的Html标签
     */
    public static String cleanHtml(String str) {
        
        // The justify-styled opening tag is turned into a plain "<p>" first so the loop below
        // strips it too.
        String htmlText = str.replaceAll("<p style=\" text-align:justify; \">", "<p>");

        // Text shorter than three characters is returned with only the replacement applied; a null
        // str throws.
        if (htmlText.length() < "<p>".length()) {
            return htmlText;
        }
        boolean clean = true;
        
        // Each pass strips one leading "<p>" then one leading "<P>", and repeats only if "<P>" was
        // removed: "<p><P><p>a" becomes "a".
        while (clean) {
            int index1 = htmlText.indexOf("<p>");
            if (index1 == 0) {
                htmlText = htmlText.substring("<p>".length());
            }

            int index2 = htmlText.indexOf("<P>");
            if (index2 == 0) {
                htmlText = htmlText.substring("<P>".length());
            }

            clean = (index2 == 0);
        }

        clean = true;

        // Same pattern at the end for "</p>" then "</P>": "<p>text</p>" ends as "text".
        while (clean) {
            int index3 = htmlText.lastIndexOf("</p>");
            int pos = htmlText.length() - "</p>".length();
            
            if (index3 != -1 && index3 == pos) {
                htmlText = htmlText.substring(0, pos);
            }

            int index4 = htmlText.lastIndexOf("</P>");
            int pos2 = htmlText.length() - "</P>".length();
            
            if (index4 != -1 && index4 == pos2) {
                htmlText = htmlText.substring(0, pos2);
            }

            clean = (index4 != -1 && index4 == pos2);
        }

        return htmlText;
    }
    
    /**
     * 获取图片可显示宽度
     */
    private static int getImageWidth(Context context, int padding) {
        // The result is the width available to an image inside padding on the screen.
        return DimenUtils.getScreenSize(context)[0] - DimenUtils.toPixels(context, padding);
    }
}
