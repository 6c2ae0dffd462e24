// Stand-in for the Gensee live SDK's RtSimpleImpl (vendor SDK, not served by any registry): a live room
// with its video and document views. joinWithParam enters the room a RtComp token was given for and
// answers onRoomJoin(0, user, false) on the main thread (-1, "no parameters", for an unknown token);
// leave answers onRelease(0). No video or document pages are drawn.
package com.gensee.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

public abstract class RtSimpleImpl {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RtSdk rtSdk = new RtSdk();
    private GSVideoView videoView;
    private GSDocViewGx docView;
    private boolean videoDisplayed = true;
    private boolean joined;

    public abstract Context onGetContext();

    protected abstract void onRelease(int code);

    protected abstract void onVideoStart();

    protected abstract void onVideoEnd();

    public abstract void onJoin(boolean joined);

    public void onRoomJoin(int code, UserInfo user, boolean isFirst) {
    }

    public void onRoomReconnecting() {
    }

    public void onAudioMicOpened() {
    }

    public void onAudioMicClosed() {
    }

    public RtSdk getRtSdk() {
        return rtSdk;
    }

    public void setVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public void displayVideo() {
        videoDisplayed = true;
    }

    public void unDisplayVideo() {
        videoDisplayed = false;
    }

    public boolean isVideoDisplayed() {
        return videoDisplayed;
    }

    public void joinWithParam(String userData, final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                InitParam param = RtComp.paramOf(token);
                if (param == null) {
                    onRoomJoin(-1, null, false);
                    return;
                }
                joined = true;
                rtSdk.enter(param.getDomain() + "/" + param.getNumber());
                onJoin(true);
                onRoomJoin(0, new UserInfo(param.getUserId(), param.getNickName()), false);
            }
        });
    }

    public void leave(boolean endRoom) {
        rtSdk.exit();
        final boolean wasJoined = joined;
        joined = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wasJoined) {
                    onRelease(0);
                }
            }
        });
    }
}
