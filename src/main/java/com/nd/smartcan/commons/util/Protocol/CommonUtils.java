/*
 * Parses event strings of the form "{protocol}@{name}" and decides whether an event goes to a
 * given target. The split helpers cut at the last "@", so the protocol part may itself contain
 * "@". The send checks build "@" plus a target constant and test it against a send-types string.
 */
package com.nd.smartcan.commons.util.Protocol;

/**
 * 与事件相关工具类
 */
public final class CommonUtils {
    public final static String IDENTIFIER = "@";
    
    /**
     * http
     */
    public final static String HTTP = "http";
    
    /**
     * react
     */
    public final static String REACT = "react";
    
    /**
     * cmp
     */
    public final static String CMP = "cmp";
    
    /**
     * 检测事件名称
     * @param event 格式 http、{协议}@{事件名称}
     * @return 返回的事件名称
     */
    public static String getEventName(String event) {
        // Null, blank or "@"-free input comes back unchanged and untrimmed. Only a split result is
        // trimmed, e.g. " react@ abc " gives "abc".
        if (null == event) {
            return event;
        }
        
        String trimEvent = event.trim();
        if (trimEvent.length() <= 0) {
            return event;
        }
        
        int index = trimEvent.lastIndexOf(IDENTIFIER);
        if (index < 0) {
            return event;
        } else {
            return trimEvent.substring(index + 1, trimEvent.length()).trim();
        }
    }
    
    /**
     * 取事件协议，例如事件为 http、react@abc， 则返回http或者react
     * @param event 事件名称
     * @return 返回协议
     */
    public static String getEventProtocol(String event) {
        if (null == event) {
            return null;
        }
        
        String trimEvent = event.trim();
        if (trimEvent.length() <= 0) {
            return null;
        }
        
        // The last "@" wins: "a@b@c" gives protocol "a@b", while getEventName gives "c".
        int index = trimEvent.lastIndexOf(IDENTIFIER);
        if (index < 0) {
            return null;
        } else {
            return trimEvent.substring(0, index).trim();
        }
    }
    
    /**
     * 检测是否要发送此事件
     * @param eventSendTypes 事件发送类型
     * @param eventSource 事件源
     * @return true:发送此消息,false-不发送此消息
     */
    public static boolean isEventSend(String eventSendTypes, String eventSource) {
        // A null or blank source is never sent, whatever the send types say.
        if (null == eventSource) {
            return false;
        }
        
        if (eventSource.trim().length() <= 0) {
            return false;
        }
        
        // A null or blank send-types string means no restriction, so every non-blank source is
        // sent.
        if (null == eventSendTypes) {
            return true;
        }
        
        if (eventSendTypes.trim().length() <= 0) {
            return true;
        }
        
        // This is a plain substring match on the raw types string, e.g. types "@http,@react" with
        // source "@react" gives true.
        return eventSendTypes.contains(eventSource.trim());
    }
    
    /**
     * 检测是否要发到rn
     * @param eventSendTypes 事件发送类型
     * @return true:发送Rn,false-不发送rn
     */
    public static boolean isEventSendReact(String eventSendTypes) {
        // Sends only when the types string contains "@react", or when it is null or blank.
        return isEventSend(eventSendTypes, IDENTIFIER + CommonUtils.REACT);
    }
    
    /**
     * 检测是否要发到Http
     * @param eventSendTypes 事件发送类型
     * @return true:发送Http,false-不发送Http
     */
    public static boolean isEventSendHttp(String eventSendTypes) {
        return isEventSend(eventSendTypes, IDENTIFIER + CommonUtils.HTTP);
    }
    
    /**
     * 检测是否要发到CMP
     * @param eventSendTypes 事件发送类型
     * @return true:是,false-否
     */
    public static boolean isEventSendCMP(String eventSendTypes) {
        return isEventSend(eventSendTypes, IDENTIFIER + CommonUtils.CMP);
    }
}
