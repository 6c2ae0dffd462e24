package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.xiaoneng.uiutils.ToastHelper;

import com.xiaoneng.xnchatui.R;

/**
 * The chat window's input bar: holds the press-to-talk button and the toast helper that the voice
 * controller uses.
 */
public class FaceRelativeLayout extends RelativeLayout {

    public Button voiceButton = null;

    public ToastHelper toastHelper = new ToastHelper();

    public FaceRelativeLayout(Context context) {
        super(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voiceButton = (Button) findViewById(R.id.xn_chat_voice);
    }
}
