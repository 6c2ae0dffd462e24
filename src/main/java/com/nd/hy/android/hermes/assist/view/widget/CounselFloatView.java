package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;

/**
 * Floating "counsel" (consultation) icon of the course lists. The online parameter named by the
 * screen's key switches it off with the value "off"; any other value keeps it visible.
 */
public class CounselFloatView extends ImageView {

    private String source;
    private String event;

    public CounselFloatView(Context context) {
        super(context);
    }

    public CounselFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounselFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param onlineParamKey online parameter that switches the icon off with "off"
     * @param source         which list the icon sits on (lesson, book, live)
     */
    public void setup(String onlineParamKey, String source) {
        this.source = source;
        setVisibility("off".equals(OnlineParamUtils.getParamValueWithParamName(onlineParamKey)) ? View.GONE : View.VISIBLE);
    }

    public void bind(String onlineParamKey, String source) {
        setup(onlineParamKey, source);
    }

    /** Statistics event id of a click on the icon. */
    public void setEvents(String event) {
        this.event = event;
    }
}
