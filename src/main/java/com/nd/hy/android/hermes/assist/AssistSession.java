/*
 * Holds process-wide state for the online assistant chat. This covers the assistant's identity and
 * profile, the chat session parameters, timing, status, flags, candidate strings and session
 * source info. It also derives values from that state: server time, a session key and a random
 * candidate. getInstance creates the single instance on first call. The online flag is static, yet
 * it is set through the instance method setOnline. Most members are plain accessors, so callers
 * decide when each value is set and read.
 */
package com.nd.hy.android.hermes.assist;

import android.util.Log;

import cn.xiaoneng.model.TrailParams;

import com.nd.hy.android.hermes.assist.model.AssisttantVo;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;

import java.util.Random;

public class AssistSession {

    private static AssistSession instance = null;
    /**
     * Static flag shared by all callers and written only through setOnline.
     */
    public static boolean online;

    private boolean initialized = false;
    private boolean enabled = true;
    private boolean shown = false;

    /**
     * Clearing the chat session with null also resets lastTime to 0.
     */
    private TrailParams chatSession;
    public String assistantId;
    public String assistantName;
    private long startTime;
    private int status;
    private long baseTime;

    private boolean autoOpen = false;
    private long lastTime;
    private boolean ended;
    private String conversationId;

    private String[] candidates;

    private boolean ready;
    private long retryInterval;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }


    public TrailParams getChatSession() {
        return chatSession;
    }

    public void setChatSession(TrailParams chatSession) {
        this.chatSession = chatSession;
        if (null == chatSession) {
            lastTime = 0;
        }
    }

    private AssistSession() {
    }

    public static AssistSession getInstance() {
        if (instance == null) {
            instance = new AssistSession();
        }
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    // base time offset added to the local clock, less one second
    public long getServerTime() {
        // Example: baseTime 2000 with a local clock of 10000 gives 11000.
        return baseTime + System.currentTimeMillis() - 1000;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public String getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setOnline(boolean on) {
        AssistSession.online = on;
    }

    public String getPspId() {
        // The value is looked up among the online parameters under "psp_id" and logged at debug
        // level.
        String pspid = OnlineParamUtils.getParamValueWithParamName("psp_id");
        Log.d("@@@", "online pspid = " + pspid);
        return pspid;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    private String sessionProduct;
    private String sessionChannel;
    private String sessionSource;

    public void setSessionInfo(String sessionProduct, String sessionChannel, String sessionSource) {
        this.sessionProduct = sessionProduct;
        this.sessionChannel = sessionChannel;
        this.sessionSource = sessionSource;
    }

    public String getSessionKey() {
        // Unset parts appear as the text "null"; for example, a missing channel gives "a/null/c".
        return sessionProduct + "/" + sessionChannel + "/" + sessionSource;
    }

    public String pickRandomItem() {
        // Returns null when no candidates are set or the array is empty.
        if (null == candidates || candidates.length == 0) {
            return null;
        }
        // Each call uses a new Random and picks a uniform index in [0, length).
        Random random = new Random();
        int pick = random.nextInt(candidates.length);
        return candidates[pick];
    }

    public void setCandidates(String[] candidates) {
        this.candidates = candidates;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean isReady) {
        this.ready = isReady;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    private AssisttantVo assistantInfo;

    public void setAssistantInfo(AssisttantVo assistantInfo) {
        this.assistantInfo = assistantInfo;
    }

    /** Course of the current counsel (consultation) chat, set when the chat starts from a course. */
    private long consultCourseId;

    public void setConsultCourseId(long consultCourseId) {
        this.consultCourseId = consultCourseId;
    }

    /** Whether the QR scanner screen is open (set by the scanner while it shows). */
    private volatile boolean scanActive;

    public boolean isScanActive() {
        return scanActive;
    }

    public void setScanActive(boolean scanActive) {
        this.scanActive = scanActive;
    }
}
