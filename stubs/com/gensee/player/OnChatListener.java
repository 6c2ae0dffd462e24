// Stand-in for the Gensee player SDK's OnChatListener (vendor SDK, not served by any registry): chat
// events of a watched class.
package com.gensee.player;

import com.gensee.entity.ChatMsg;

public interface OnChatListener {
    void onChatMessage(ChatMsg msg);

    void onChatCensor(long userId, String msgId);

    void onChatEnable(boolean enable);

    void onMute(boolean mute);

    void onPublish(boolean publish);

    void onReconnection();
}
