/*
 * Shows short centred toasts through one reused Toast. The first call creates and shows it; later
 * calls swap in a new text and show it, or show the same text again when the clock has moved since
 * the last recorded show.
 */
package cn.xiaoneng.uiutils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper
{
    private String lastText;
    protected Toast toast = null;
    private long lastShowTime = 0L;
    private long currentTime = 0L;

    public void showToast(Context context, String text)
    {
        if (toast == null)
        {
            // The toast is built with the first context passed and reused for every later call.
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Centred, shifted 40 pixels down.
            toast.setGravity(Gravity.CENTER, 0, 40);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        }
        else
        {
            currentTime = System.currentTimeMillis();
            // lastText is set only in the else branch below, so after the first call it is still
            // null and the next call always takes that branch; text must not be null.
            if (text.equals(lastText))
            {
                // Any elapsed millisecond counts, so the same text is re-shown unless calls fall
                // in the same millisecond.
                if (currentTime - lastShowTime > 0L)
                {
                    toast.setGravity(Gravity.CENTER, 0, 40);
                    toast.show();
                }
            }
            else
            {
                lastText = text;
                toast.setText(text);
                toast.setGravity(Gravity.CENTER, 0, 40);
                toast.show();
            }
        }
        // On the first call currentTime is still 0, so this overwrites the time set above with 0.
        lastShowTime = currentTime;
    }
}
