package com.nd.smartcan.frame.commonUpFile;

import java.util.Map;

/**
 * <p>Description:通用上传权限策略类</p>
 *  各自业务需要自定义自己的剥离策略。则反射其子类覆盖默认值即可
 */
public class DefaultIUpFileStrategy implements IUpFileStrategy{

    /**
     * Defaults to false, so uploads stay on wifi unless setNotWifiWork is called.
     */
    private boolean mNotWifiWork = false;

    public DefaultIUpFileStrategy(){

    }

    /**
     * 是否允许剥离回调
     *
     * @return true/false
     */
    @Override
    public boolean isBroadProcess() {
        // Always false, so the default strategy never allows the split callback.
        return false;
    }

    /**
     * 是否允许非wifi下工作
     * @return true/false
     */
    @Override
    public boolean isNotWifiWork() {
        return mNotWifiWork;
    }


    /**
     * Takes a boxed Boolean that is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public void setNotWifiWork(Boolean work){
        mNotWifiWork = work;
    }

    /**
     * 获取剥离后分块剥离文件名
     *
     * @param uploadIndex 当前剥离的分块的index
     * @param totalTrunck 总剥离数
     * @param totalLength 总的文件长度
     * @param trunckLength 每个分块的长度
     * @param param  额外数据
     * @return 特定剥离文件名Map
     */
    @Override
    public Map<String, String> getPartMap(int uploadIndex, int totalTrunck, long totalLength, long trunckLength, long param) {
        return null;
    }

    /**
     * 获取网络请求类name
     *
     * @return name
     */
    @Override
    public String getRequestClassName() {
        return null;
    }

    /**
     * 获取是否允许上传文件
     * @return true-手机网络可以上传，false-只能通过wifi网络上传
     */
    @Override
    public boolean getCanUpFile() {
        // Upload permission is the same flag as non-wifi work: true allows mobile-network uploads.
        return isNotWifiWork();
    }
}
