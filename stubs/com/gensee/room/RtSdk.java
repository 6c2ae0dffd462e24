// Stand-in for the Gensee live SDK's RtSdk (vendor SDK, not served by any registry): the engine of a
// joined live room. Rooms live in this process only: a public chat message goes to the chat listeners of
// the other members of the same room; speaker switches only keep state; no video or document is sent.
// Callbacks run on the main thread.
package com.gensee.room;

import android.os.Handler;
import android.os.Looper;

import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IDocCallBack;
import com.gensee.entity.ChatMsg;
import com.gensee.taskret.OnTaskRet;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtSdk {

    private static final Map<String, List<RtSdk>> ROOMS = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IChatCallBack chatCallback;
    private IDocCallBack docCallback;
    private String room;
    private boolean speakerOpen;

    public void setChatCallback(IChatCallBack chatCallback) {
        this.chatCallback = chatCallback;
    }

    public void setDocCallback(IDocCallBack docCallback) {
        this.docCallback = docCallback;
    }

    public void audioOpenSpeaker(OnTaskRet ret) {
        speakerOpen = true;
        answer(ret);
    }

    public void audioCloseSpeaker(OnTaskRet ret) {
        speakerOpen = false;
        answer(ret);
    }

    public boolean isSpeakerOpen() {
        return speakerOpen;
    }

    public void chatWithPublic(final ChatMsg msg, OnTaskRet ret) {
        if (room != null) {
            for (final RtSdk member : ROOMS.get(room)) {
                if (member != this && member.chatCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            member.chatCallback.onChatWithPublic(msg);
                        }
                    });
                }
            }
        }
        answer(ret);
    }

    void enter(String room) {
        this.room = room;
        ROOMS.computeIfAbsent(room, r -> new CopyOnWriteArrayList<>()).add(this);
        if (chatCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (chatCallback != null) {
                        chatCallback.onChatJoinConfirm(true);
                    }
                }
            });
        }
    }

    void exit() {
        if (room != null) {
            ROOMS.get(room).remove(this);
            room = null;
        }
    }

    private void answer(final OnTaskRet ret) {
        if (ret != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ret.onTaskRet(true, 0, null);
                }
            });
        }
    }
}
