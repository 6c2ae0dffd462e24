/*
 * Marks one message as read for one user through the remote API client and returns the
 * BaseEntry<Boolean> wrapper as received. No error check is done here, so callers must inspect the
 * entry.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.api.AppClient;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

/**
 * @description 消息阅读标记
 */
public class MessageReadAction implements Action {
    private int messageId;
    private int userId;

    public MessageReadAction() {}

    /**
     * Both ids default to 0 with the empty constructor.
     */
    public MessageReadAction(int messageId, int userId) {
        this.messageId=messageId;
        this.userId=userId;
    }

    @Override
    public Serializable execute() throws Exception {
        return markMessageRead();
    }

    public BaseEntry<Boolean> markMessageRead() throws Exception {
        return AppClient.INSTANCE.getApi().markMessageRead(messageId, userId);
    }
}
