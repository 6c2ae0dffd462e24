// Stand-in for the Gensee live/VOD SDK's VodSite (vendor SDK, not served by any registry): only the
// members the app calls. Init and release only keep state. A recording lookup for watching (a domain
// and number given, not in download mode) answers, on another thread, with onVodObject(number), the
// number serving as the recording's id; downloads and detail lookups are not served: they answer
// onVodErr(ERR_NO_SERVICE).
package com.gensee.vod;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;

import java.util.List;

public class VodSite {

    /** Error code of every lookup here: no recording service. */
    public static final int ERR_NO_SERVICE = -1;

    /** Told when the SDK has finished its start-up. */
    public interface OnInitListener {
        void onInit(boolean success);
    }

    /** Told about the results of a recording lookup. */
    public interface OnVodListener {
        void onChatHistory(String vodId, List<ChatMsg> list, int pos, boolean isEnd);

        void onQaHistory(String vodId, List<QAMsg> list, int pos, boolean isEnd);

        void onVodErr(int errCode);

        void onVodObject(String vodId);

        void onVodDetail(VodObject vodObject);
    }

    private static Context appContext;

    private OnVodListener vodListener;

    public VodSite(Context context) {
    }

    public static synchronized void init(Context context, OnInitListener listener) {
        appContext = context.getApplicationContext();
        if (listener != null) {
            listener.onInit(true);
        }
    }

    public static synchronized void release() {
        appContext = null;
    }

    public void setVodListener(OnVodListener listener) {
        this.vodListener = listener;
    }

    public void getVodObject(InitParam param) {
        if (param == null || param.isDownload() || android.text.TextUtils.isEmpty(param.getDomain())
                || android.text.TextUtils.isEmpty(param.getNumber())) {
            answerError();
            return;
        }
        final OnVodListener listener = vodListener;
        final String vodId = param.getNumber();
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onVodObject(vodId);
            }
        }).start();
    }

    public void getVodDetail(String vodId) {
        answerError();
    }

    private void answerError() {
        final OnVodListener listener = vodListener;
        if (listener == null) {
            return;
        }
        // The SDK answers from its own thread, after the caller has started waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                listener.onVodErr(ERR_NO_SERVICE);
            }
        }).start();
    }
}
