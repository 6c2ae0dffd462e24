// Stand-in for the Gensee live SDK's IChatCallBack (vendor SDK, not served by any registry): what a live
// room tells its chat listener.
package com.gensee.callback;

import com.gensee.entity.ChatMsg;

public interface IChatCallBack {
    void onChatJoinConfirm(boolean ok);

    void onChatWithPublic(ChatMsg msg);

    void onChatWithPerson(ChatMsg msg);

    void onChatEnable(boolean enable);

    void onChatcensor(String type, String id);

    void onMute(boolean mute);

    void onRoomMute(boolean mute);

    void onStuPriChat(boolean enable);

    void onPublish(boolean publish);

    void onReconnection();
}
