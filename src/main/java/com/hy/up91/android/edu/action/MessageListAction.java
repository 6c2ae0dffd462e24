/*
 * Requests a page of messages from the remote API client using the fixed type 2, the session's
 * current status and the paging values set at construction. It returns the raw BaseEntry wrapper
 * without checking it for errors.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.Message;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

/**
 * @description 消息列表
 */
public class MessageListAction implements Action {
    /**
     * Always 2, because no constructor or setter changes it, so every instance asks for the same
     * message type.
     */
    private int messageType = 2 ;
    /**
     * Paging values that are forwarded unchanged; all four stay 0 with the no-argument
     * constructor.
     */
    private int startId;
    private int offset;
    private int limit;
    private int direction;

    public MessageListAction() {
    }

    public MessageListAction(int startId,int offset,int limit,int direction) {
        this.startId=startId;
        this.offset=offset;
        this.limit=limit;
        this.direction=direction;
    }

    @Override
    public Serializable execute() throws Exception {
        return getMessages();
    }

    public BaseEntry<Message> getMessages() throws Exception {
        // The session status is read when the call runs, not when the action is built, so a status
        // change in between is picked up.
        return AppClient.INSTANCE.getApi().getMessages(messageType, AssistSession.getInstance().getStatus(),startId,offset,limit,direction);
    }
}
