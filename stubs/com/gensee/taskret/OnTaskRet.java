// Stand-in for the Gensee live SDK's OnTaskRet (vendor SDK, not served by any registry): told when a
// room task (speaker on/off, chat send) has finished.
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean success, int code, String msg);
}
