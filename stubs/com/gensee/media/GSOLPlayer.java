// Stand-in for the Gensee SDK's online player (vendor SDK, not served by any registry): the listener
// a recorded-class screen implements. Only the members the app implements.
package com.gensee.media;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;

import java.util.List;

public class GSOLPlayer {

    /** Error code given when there is no playback service. */
    public static final int ERR_NO_SERVICE = -1;

    public interface OnOLPlayListener {
        void onInit(int error, boolean audioOnly, int duration, List<DocInfo> docInfoList);

        void onPlayStop();

        void onPlayPause();

        void onPlayResume();

        void onPosition(int position);

        void onVideoSize(int w, int h, int rotation);

        void onPageSize(int page, int pageWidth, int pageHeight);

        void onSeek(int position);

        void onAudioLevel(int level);

        void onCaching(boolean start);

        void onLayoutSet(int v, int d);

        void onVideoStart();

        void onError(int error);

        void onChat(List<ChatMsg> chats);

        void onDocInfo(List<DocInfo> docInfo);

        void onBroadCastMsg(List<BroadCastMsg> msgs);

        void onChatCensor(String type, String id);
    }
}
