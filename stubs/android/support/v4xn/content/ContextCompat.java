/*
 * Stand-in for the chat SDK vendor's repackaged support library ("v4xn"), which no registry serves:
 * the permission check the SDK makes, passed to the platform.
 */
package android.support.v4xn.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
