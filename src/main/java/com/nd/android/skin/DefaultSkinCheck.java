/*
 * Decides whether the default skin is active from a subclass's skin path: a null or empty path
 * counts as default, otherwise only an exact "default_skin_path" match does.
 */
package com.nd.android.skin;

import android.content.Context;
import android.text.TextUtils;

public abstract class DefaultSkinCheck {
    public abstract String getSkinPath(Context context) ;
    public boolean isDefaultSkin(Context context) {
        String path = getSkinPath(context);
        if(!TextUtils.isEmpty(path)) {
            return "default_skin_path".equals(path);
        }
        return true;
    }
}
