// Stand-in for QiYu's session options (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api.lifecycle;

public class SessionLifeCycleOptions {
    public boolean canCloseSession, canQuitQueue;
    public String quitQueuePrompt;

    public SessionLifeCycleOptions setCanCloseSession(boolean b) { canCloseSession = b; return this; }
    public SessionLifeCycleOptions setCanQuitQueue(boolean b) { canQuitQueue = b; return this; }
    public SessionLifeCycleOptions setQuitQueuePrompt(String s) { quitQueuePrompt = s; return this; }
}
