/*
 * Wraps collection requests as Messages for the handler that DataCollection creates: one kind
 * carries a single event, the other asks for the buffer to be refreshed.
 */
package com.nd.android.smartcan.datacollection;

import android.os.Handler;
import android.os.Message;

import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.AsyCycleConstant;

public final class EventController {
    private EventController() {

    }

    /**
     * 提交一条数据
     *
     * @param eventInfo 数据 {@link EventInfo}
     */

    public static void postEventInfo(Handler handler, EventInfo eventInfo) {

        // A missing handler or event drops the request silently.
        if (null == handler || null == eventInfo) {
            return;
        }
        // Pooled message, so no allocation per event.
        Message msg = Message.obtain();
        msg.what = AsyCycleConstant.MESSAGE_HAVE_LOG;
        msg.obj = eventInfo;
        handler.sendMessage(msg);
    }

    /**
     * 将缓存的数据刷新，并且在数据保存结束后结束线程
     */

    public static void postAllStop(Handler handler) {
        if (null == handler) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = AsyCycleConstant.MESSAGE_REFRESH_BUFFER;
        handler.sendMessage(msg);
    }


}
