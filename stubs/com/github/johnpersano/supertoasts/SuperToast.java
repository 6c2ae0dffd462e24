// Stand-in for the SuperToasts library (not served by a registry): shows a plain android Toast.
package com.github.johnpersano.supertoasts;

import android.content.Context;
import android.widget.Toast;

public class SuperToast {
    private final Toast toast;

    private SuperToast(Toast toast) {
        this.toast = toast;
    }

    public static SuperToast create(Context context, CharSequence text, int durationMillis) {
        return new SuperToast(Toast.makeText(context, text,
                durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
