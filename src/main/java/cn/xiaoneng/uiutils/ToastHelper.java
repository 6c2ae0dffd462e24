package cn.xiaoneng.uiutils;

import android.content.Context;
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
            toast = Toast.makeText(context, text, 0);
            // Gravity 17 is Gravity.CENTER, shifted 40 pixels down. Duration 0 is
            // Toast.LENGTH_SHORT.
            toast.setGravity(17, 0, 40);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        }
        else
        {
            currentTime = System.currentTimeMillis();
            // The same text only re-shows the existing toast. New text replaces its content, so
            // this helper reuses a single Toast.
            if (text.equals(lastText))
            {
                if (currentTime - lastShowTime > 0L)
                {
                    toast.setGravity(17, 0, 40);
                    toast.show();
                }
            }
            else
            {
                lastText = text;
                toast.setText(text);
                toast.setGravity(17, 0, 40);
                toast.show();
            }
        }
        lastShowTime = currentTime;
    }
}
