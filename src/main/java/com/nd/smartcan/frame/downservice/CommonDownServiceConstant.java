/*
 * Constants shared by the download service and its clients. They cover the handler message code,
 * the extra keys and status values on broadcasts, and the order codes and keys a start intent
 * carries.
 */
package com.nd.smartcan.frame.downservice;

public final class CommonDownServiceConstant {
    private CommonDownServiceConstant() {
    }

    /**
     * The what value of every broadcast message the service posts to its handler; DownHanlder acts
     * on no other value.
     */
    public static final int SEND_BROADCAST_MSG = 100;

    /**
     * 广播属性
     */
    public static final String BROADCAST_BOOL_EXCEPTION = "broadcast_bool_exception_msg";
    public static final String BROADCAST_BOOL_ISDOWNFILE = "broadcast_bool_isdownfile";
    public static final String BROADCAST_STRING_REMOTE_URL = "broadcast_string_key_remote_url";
    public static final String BROADCAST_STRING_LOCAL_PATH = "broadcast_string_local_path";
    public static final String BROADCAST_LONG_PROGRESS = "broadcast_long_progress";
    public static final String BROADCAST_LONG_TOTAL = "broadcast_long_total";
    public static final String BROADCAST_DOWNLOAD_STATUS = "broadcast_download_status";

    /**
     * Values of the BROADCAST_DOWNLOAD_STATUS extra, derived from the task's DownBean status in
     * the success callback.
     */
    public enum DOWNLOAD_STATUS {
        BEGIN, DOWNLOADING, FINISH, FAIL, AUTO_PAUSE, MANUAL_PAUSE, BEGIN_FAIL, STOP
    }

    /**
     * 服务接收指令
     */
    public static final String KEY_DOWN_ORDER_CODE = "key_down_order_code";
    public static final String KEY_DOWN_ORDER_TASK_ID = "key_down_order_task_id";
    public static final String KEY_DOWN_URL = "key_remote_down_url";
    public static final String KEY_LOCAL_FILE_PATH = "key_remote_down_file_path";
    /**
     * Read as a long with default 0 and used as the minimum milliseconds between progress
     * broadcasts.
     */
    public static final String KEY_BROADCAST_TIME = "key_broadcast_time";
    /**
     * 是否可以在非wifi环境下下载
     */
    public static final String KEY_IS_DOWN_IN_NOT_WIFI = "key_is_down_in_not_wifi";
    /**
     * 服务接收指令 新建 停止 删除和暂停
     */
    public static final String VALUE_ORDER_CODE_STATUS_CREATE = "value_order_code_status_create";
    public static final String VALUE_ORDER_CODE_STATUS_STOP = "value_order_code_status_stop";
    public static final String VALUE_ORDER_CODE_STATUS_REMOVE = "value_order_code_status_remove";
    public static final String VALUE_ORDER_CODE_STATUS_PAUSE = "value_order_code_status_pause";

}
