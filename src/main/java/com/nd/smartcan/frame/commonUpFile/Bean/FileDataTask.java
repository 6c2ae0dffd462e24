package com.nd.smartcan.frame.commonUpFile.Bean;

/**
 * <p>Description:准备上传文件数据任务</p>
 */
public class FileDataTask extends BaseWantUpDataTask {


    /**
     * 获取需要上传的文件路径
     * @return 文件路径
     */
    String getFilePath(){
        // Package-private, so only classes in this package can read the path.
        return null; //TODO
    }

    /**
     * 获取广播类型
     * @return 广播类型
     */
    public String getBroadcastAction(){
        // Returns null, meaning no broadcast action is set.
        return null; //TODO
    }

    /**
     * 获取触发的时间段
     * @return 时间段
     */
    public String getUpFileTimeSection(){
        return null; //TODO
    }
}
