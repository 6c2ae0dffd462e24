/*
 * Process-wide push facade: the enum singleton starts the underlying PushSdk and the Hyacinth
 * channel, and funnels both channels' events through one main-looper Handler. ProxyPushCallback
 * and HyacinthPushReceiver post coded messages to that handler. handleMessage routes token,
 * message, status and shutdown codes to methods that call every registered IIMPushCallback, and
 * routes Hyacinth alias codes to PushSdk.setMFChannel. start wires both channels; stop tears down
 * tags, subscriptions and listeners. The tag, topic, connection and device-id methods pass
 * straight through to PushSdk.
 */
package com.nd.sdp.android.im.push.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.nd.adhoc.push.PushQoS;
import com.nd.adhoc.push.PushSdk;
import com.nd.sdp.adhoc.push.IPushSdkCallback;
import com.nd.sdp.android.im.push.sdk.callback.IIMPushCallback;
import com.nd.sdp.android.im.push.sdk.callback.ILoggerCallback;
import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;
import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;
import com.nd.sdp.hyacinthpush.HyacinthPushSDK;
import com.nd.sdp.hyacinthpush.utils.Logger;
import com.nd.sdp.push.extension.IPushReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public enum IMPushSdk {
    INSTANCE;
    /**
     * Copy-on-write, so listeners can be added from any thread while the main thread iterates over
     * them.
     */
    private List<IIMPushCallback> mIMPushCallbacks;
    private IPushSdkCallback mSdkCallback;
    private Handler mHandler;
    private static final String TAG = "IMPushSdk";
    private Context mCtx;
    private IPushReceiver hyacinthPushReceiver;
    private ILoggerCallback iLoggerCallback;

    /**
     * Runs once, when the enum constant is created, so the handler and both channel adapters exist
     * before any public method is called.
     */
    IMPushSdk() {
        init();
    }

    private void init() {
        if (mIMPushCallbacks == null) {
            mIMPushCallbacks = new CopyOnWriteArrayList<IIMPushCallback>();
        }
        if (mHandler == null) {
            // Bound to the main looper, so every listener callback runs on the main thread
            // whichever thread the push SDKs report on.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case ProxyPushCallback.ON_PUSH_DEVICE_TOKEN:
                            dispatchOnPushDeviceToken((String) msg.obj);
                            break;
                        case ProxyPushCallback.ON_PUSH_MESSAGE:
                            dispatchOnPushMessage((IMPushMessage) msg.obj);
                            break;
                        case ProxyPushCallback.ON_PUSH_STATUS:
                            // ProxyPushCallback posts a boxed Boolean, which is unboxed by this
                            // call.
                            dispatchOnPushStatus((Boolean) msg.obj);
                            break;
                        case ProxyPushCallback.ON_PUSH_SHUTDONW:
                            dispatchOnPushShutdown();
                            break;
                        case HyacinthPushReceiver.ON_CUSTOM_MESSAGE_RECEIVE:
                            onHyacinthCustomMessage(msg);
                            break;
                        case HyacinthPushReceiver.ON_PUSH_STATE_CHANGE:
                            onHyacinthStateChange(msg);
                            break;
                        case HyacinthPushReceiver.ON_ALIAS_CHANGE:
                            onHyacinthAliasChange(msg);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        if (mSdkCallback == null) {
            // The proxy is handed to PushSdk in start and the receiver to HyacinthPushSDK; both
            // post to this one handler.
            mSdkCallback = new ProxyPushCallback(mHandler);
        }
        if (hyacinthPushReceiver == null) {
            hyacinthPushReceiver = new HyacinthPushReceiver(mHandler);
        }
    }

    public void start(Context context, String appId, String appKey, String userId, int connFlag) {
        // The context is stored before validation, so even a rejected start replaces it.
        mCtx = context;

        // Returns without starting either SDK when the context is null, the app id or user id is
        // empty, or connFlag is negative; an empty appKey is accepted.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId) || connFlag < 0) {
            Log.w(TAG, "start failed ");
            return;
        }
        if (mIMPushCallbacks == null) {
            mIMPushCallbacks = new ArrayList<IIMPushCallback>();
        }
        // Listeners declared through AnnotationServiceLoader are appended after any added earlier
        // through addIIMPushCallback.
        List<IIMPushCallback> imPushCallbacks = getSpiIIMPushCallbacks();

        mIMPushCallbacks.addAll(imPushCallbacks);

        if (mSdkCallback == null) {
            Logger.e("push sdk sdkCallback is null，it can not be receive message");
        }
        PushSdk.getInstance().startPushSdk(context, appId, appKey, userId, connFlag, mSdkCallback);
        //add push receiver
        HyacinthPushSDK.addPushReceiver(hyacinthPushReceiver);
        HyacinthPushSDK.start(context);
    }

    public void addIIMPushCallback(IIMPushCallback callback) {
        // Null listeners are ignored.
        if (callback == null) {
            return;
        }
        if (mIMPushCallbacks == null) {
            return;
        }
        mIMPushCallbacks.add(callback);
    }


    @NonNull
    private List<IIMPushCallback> getSpiIIMPushCallbacks() {
        // Returns an empty list when the loader yields no iterator or no services.
        List<IIMPushCallback> processers = new ArrayList<IIMPushCallback>();
        Iterator<IIMPushCallback> loader = AnnotationServiceLoader.load(IIMPushCallback.class).iterator();
        if (loader != null) {
            while (loader.hasNext()) {
                processers.add(loader.next());
            }
        }
        return processers;
    }


    /**
     * Stops the SDK first, then removes tags and topic subscriptions through it, and finally drops
     * all listeners and the logger, so no later event reaches them.
     */
    public void stop() {
        PushSdk.getInstance().stop();
        removeAllTags();
        unsubscribeAll();
        mIMPushCallbacks.clear();
        iLoggerCallback = null;
    }


    public void addTags(Map<String, String> tags) {
        PushSdk.getInstance().addTags(tags);
    }


    public void removeTags(String[] keys) {
        PushSdk.getInstance().removeTags(keys);
    }


    public void removeAllTags() {
        PushSdk.getInstance().removeAllTags();
    }


    public void subscribe(final Map<String, PushQoS> topics) {
        PushSdk.getInstance().subscribe(topics);
    }


    public void unsubscribeAll() {
        PushSdk.getInstance().unsubscribeAll();
    }


    public void restartPushSdk() {
        PushSdk.getInstance().restartPushSdk();
    }


    public boolean isConnected() {
        return PushSdk.getInstance().isConnected();
    }


    public String getDeviceid() {
        return PushSdk.getInstance().getDeviceid();
    }

    private void dispatchOnPushDeviceToken(String token) {
        if (iLoggerCallback != null) {
            iLoggerCallback.print("xPush deviceToken = " + token);
        }
        // Each dispatcher catches errors per listener, so one throwing listener does not stop the
        // rest from being called.
        for (IIMPushCallback callback : mIMPushCallbacks) {
            try {
                callback.onPushDeviceToken(token);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    private void dispatchOnPushMessage(IMPushMessage message) {
        // Logs every message field; this runs for messages from both PushSdk and the Hyacinth
        // channel.
        Logger.v(String.format("get push msg , appid = %s, messageType = %s, content = %s," +
                        " messageId = %s, messageTime = %s, extraData = %s",
                message.appId, message.messageType, message.content,
                message.messageId, message.messageTime, message.extraData));

        for (IIMPushCallback callback : mIMPushCallbacks) {
            try {
                callback.onPushMessage(message);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    private void dispatchOnPushStatus(boolean connected) {
        for (IIMPushCallback callback : mIMPushCallbacks) {
            try {
                callback.onPushStatus(connected);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    private void dispatchOnPushShutdown() {
        for (IIMPushCallback callback : mIMPushCallbacks) {
            try {
                callback.onPushShutdown();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void onHyacinthCustomMessage(Message msg) {
        Logger.v("onHyacinthCustomMessage");
        // Ignores payloads that are not an IMPushMessage, then reuses the same dispatch path as
        // PushSdk messages.
        if (msg != null && msg.obj != null && msg.obj instanceof IMPushMessage) {
            IMPushMessage message = (IMPushMessage) msg.obj;
            Logger.v("onHyacinthCustomMessage" + message.toString());
            dispatchOnPushMessage(message);
        }
    }

    /**
     * Replaces any earlier logger; stop clears it.
     */
    public void addLoggerCallback(ILoggerCallback iLoggerCallback) {
        this.iLoggerCallback = iLoggerCallback;
    }

    private void onHyacinthStateChange(Message msg) {
        if (msg != null && msg.obj != null) {
            int status = msg.arg1;
        }
    }

    private void onHyacinthAliasChange(Message msg) {

        // An alias reaches here only after a successful Hyacinth alias callback; empty aliases are
        // skipped.
        if (msg != null && msg.obj != null && msg.obj instanceof String) {
            String alias = (String) msg.obj;

            if (msg != null && !TextUtils.isEmpty(alias)) {
                if (iLoggerCallback != null) {
                    iLoggerCallback.print("PushSdk start setMFChannel , token = " + alias);
                }
                Logger.v("setMFChannel=" + alias);
                // Registers the alias with PushSdk under this app's package name and the Hyacinth
                // SDK name; mCtx must have been set by start, or getPackageName cannot be called
                // on it.
                PushSdk.getInstance().setMFChannel(mCtx.getPackageName(), HyacinthPushSDK.getSdkName(), alias);
            }
        }
    }
}
