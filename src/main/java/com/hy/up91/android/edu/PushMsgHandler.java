package com.hy.up91.android.edu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Reads the jump target of a push message that opened the home screen. The push channel starts
 * the app with a bundle extra "push_msg" holding "jumpType" (BANK, COURSE, LIVE or H5) and the
 * jump data (bankId; courseId and courseTitle; adTitle, url and isThird). A message is handed out
 * once: init takes it off the intent.
 */
public class PushMsgHandler {

    public static final String EXTRA_PUSH_MSG = "push_msg";
    public static final String KEY_JUMP_TYPE = "jumpType";

    public enum JumpType {
        BANK, COURSE, LIVE, H5
    }

    private static final PushMsgHandler INSTANCE = new PushMsgHandler();

    public static PushMsgHandler getInstance() {
        return INSTANCE;
    }

    private JumpType jumpType;
    private final HashMap<String, String> jumpData = new HashMap<>();

    private PushMsgHandler() {
    }

    public void init(Activity activity) {
        jumpType = null;
        jumpData.clear();
        Intent intent = activity.getIntent();
        Bundle msg = intent == null ? null : intent.getBundleExtra(EXTRA_PUSH_MSG);
        if (msg == null) {
            return;
        }
        intent.removeExtra(EXTRA_PUSH_MSG);
        String type = msg.getString(KEY_JUMP_TYPE);
        if (type == null) {
            return;
        }
        try {
            jumpType = JumpType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return;
        }
        for (String key : msg.keySet()) {
            if (!KEY_JUMP_TYPE.equals(key)) {
                Object value = msg.get(key);
                jumpData.put(key, value == null ? null : String.valueOf(value));
            }
        }
    }

    /**
     * The screen jump of a message with a custom action ("MESSAGE_PUSH_CUSTOM_ACTION", "courseId",
     * "activityId"), as the numbers home reads from its "umeng_message" bundle; null for any other
     * message.
     */
    public static Bundle launchBundle(Bundle msg) {
        if (msg == null || msg.getString("MESSAGE_PUSH_CUSTOM_ACTION") == null) {
            return null;
        }
        Bundle launch = new Bundle();
        for (String key : new String[]{"MESSAGE_PUSH_CUSTOM_ACTION", "courseId", "activityId"}) {
            try {
                launch.putInt(key, Integer.parseInt(msg.getString(key)));
            } catch (NumberFormatException e) {
                // a missing or non-numeric value stays out; home then reads -1
            }
        }
        return launch;
    }

    public JumpType getJumpType() {
        return jumpType;
    }

    public HashMap<String, String> getJumpData() {
        return jumpData;
    }
}
