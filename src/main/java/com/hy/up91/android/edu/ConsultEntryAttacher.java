package com.hy.up91.android.edu;

import android.app.Activity;

/**
 * 在线咨询入口生成器接口类
 */
public interface ConsultEntryAttacher {
    /**
     * 附加在线咨询入口
     *
     * @param activity 承载对象的 activity
     */
    void attachToChat(Activity activity);

    /**
     * 分离在线咨询入口
     *
     * @param activity 承载对象的 activity
     */
    void detachFromChat(Activity activity);
}
