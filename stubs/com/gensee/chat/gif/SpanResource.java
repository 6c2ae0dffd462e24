// Stand-in for the Gensee SDK's SpanResource (vendor SDK, not served by any registry): the chat
// emoji table, text code to picture. The stand-in has no emoji pictures, so the table is empty.
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpanResource {

    public static Map<String, Drawable> getBrowMap(Context context) {
        return new LinkedHashMap<>();
    }
}
