package com.nd.smartcan.frame.commonUpFile.Bean;

import com.nd.smartcan.frame.commonUpFile.IUpFileStrategy;

import java.util.Map;

/**
 * <p>Description:准备上传数据任务</p>
 */
public  abstract  class BaseWantUpDataTask {


    /**
     * Never assigned here, so it stays 0 unless a subclass sets it.
     */
    private long mConnectionTimeOut;


    /**
     * 准备上传数据的服务器地址
     * @return 服务器地址
     */
    public String getUpLoadFileServerurl(){
        // Null means no server address is configured for the task.
        return null; //TODO
    }

    /**
     * 获取上传数据的策略（） 上传时间段，上传网络
     * @return 上传策略
     */
    public IUpFileStrategy getUpFileStrategy(){

        return null; // TODO
    }


    /**
     * 获取上传分层大小
     * @return 分层大小
     */
    public int getTrunkUpLoadLength(){

        // A chunk size of 0 here means no chunk size is provided.
        return 0; //TODO
    }


    /**
     * 获取上传任务ID
     * @return 任务ID
     */
    public String getTaskId(){
        return null; //TODO
    }

    /**
     * 设置上传任务Id
     * @param id 任务ID
     */
    public void setTaskId(String id){

        //TODO
    }

    /**
     * 获取任务类型（需要和网络请求层约定。 比如 file、inputstream、db）.
     * @return 任务类型
     */
    public String getTaskType(){
        //TODO
        return null;
    }


    /**
     * 获取请求头信息
     * @return 请求头信息map
     */
    public  Map<String, String> getRequestHeadParams(){
            return null; //TODO
    };

    /**
     * 获取连接超时时间
     * @return 连接超时时间
     */
    public long getConnectionTimeOut(){
        // The only getter backed by a field; the other getters return fixed defaults.
        return mConnectionTimeOut;
    };


    /**
     * 获取读超时时间
     * @return 读超时时间
     */
    public long getReadTimeOut(){

        // Returns 0, so no read timeout value is supplied.
        return 0; //TODO
    }
}
