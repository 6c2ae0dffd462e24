// Stand-in for the Gensee live SDK's RtComp (vendor SDK, not served by any registry): turns the values
// of a live room (domain, room number, user) into a join token. The stand-in has no live service to ask:
// it hands out a token for any room whose domain and number are given (onErr(-107), "bad parameters",
// otherwise), on the main thread, and remembers the room's values under that token for RtSimpleImpl.
package com.gensee.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RtComp {

    public interface Callback {
        void onInited(String token);

        void onErr(int errCode);
    }

    private static final Map<String, InitParam> TOKENS = new ConcurrentHashMap<>();

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RtComp(Context context, Callback callback) {
        this.callback = callback;
    }

    public void initWithGensee(final InitParam param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (param == null || TextUtils.isEmpty(param.getDomain()) || TextUtils.isEmpty(param.getNumber())) {
                    callback.onErr(-107);
                    return;
                }
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, param);
                callback.onInited(token);
            }
        });
    }

    /** The room values a token was given for, or null for an unknown token. */
    public static InitParam paramOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }
}
