// Stand-in for the Gensee SDK's MyTextViewEx (vendor SDK, not served by any registry): a text view
// for chat messages; the stand-in shows the message's HTML as styled text, without the SDK's
// emoji images.
package com.gensee.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewEx extends TextView {

    public MyTextViewEx(Context context) {
        super(context);
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String richText) {
        setText(richText == null ? "" : Html.fromHtml(richText));
    }
}
