// Stand-in for the Gensee SDK's ChatEditText (vendor SDK, not served by any registry): the chat input.
// The stand-in has no emoji pictures: an inserted emoji stays as its text code, and the rich text is
// the typed text as HTML.
package com.gensee.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText {

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getChatText() {
        return getText().toString();
    }

    public String getRichText() {
        return TextUtils.htmlEncode(getChatText());
    }

    public void insertAvatar(String key, int start) {
        int at = Math.max(getSelectionStart(), 0);
        getText().insert(at, key);
    }
}
