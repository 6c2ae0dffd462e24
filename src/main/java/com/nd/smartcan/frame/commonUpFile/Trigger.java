package com.nd.smartcan.frame.commonUpFile;

import com.nd.smartcan.frame.commonUpFile.Bean.BaseWantUpDataTask;

import java.util.List;

/**
 * <p>Description:触发管理 周期，app启动时候 网络改变，手动触发</p>
 */
public class Trigger {
    /**
     * 触发运行的任务
     */
    public static void doWork(){

    }



    /**
     * 获取应该运行的任务
     * @return 任务列表
     */
    private static List<BaseWantUpDataTask> getShouldRunTask(){
        // Returns null, not an empty list, so callers must null-check before iterating.
        return null;
    }

    /**
     * 开始上传
     * @param task 任务
     * @return 是否成功
     */
    private static boolean startTask(BaseWantUpDataTask task){
        // Always reports failure.
        return false;
    }
}
