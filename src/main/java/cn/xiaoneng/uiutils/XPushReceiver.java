package cn.xiaoneng.uiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.ChatParams;

/**
 * Receives the SDK's push broadcast ("<package>.xpush.service"). A tap on a push notification
 * (XPushAction "onClickXNIM") opens the class the app named for it, or else the chat of the
 * notification's setting.
 */
public class XPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"onClickXNIM".equals(intent.getStringExtra("XPushAction"))) {
            return;
        }
        String settingId = intent.getStringExtra("extraId");
        String cls = intent.getStringExtra("onClickClass");
        if (cls != null) {
            Intent open = new Intent();
            open.setClassName(context, cls);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open.putExtra("settingid", settingId);
            context.startActivity(open);
            return;
        }
        ChatParams params = new ChatParams();
        params.title = intent.getStringExtra("extraName");
        SdkManager2.getInstance().openChat(context, settingId, null, params);
    }
}
