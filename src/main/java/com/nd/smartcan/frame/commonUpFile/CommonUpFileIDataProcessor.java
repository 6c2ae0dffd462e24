package com.nd.smartcan.frame.commonUpFile;

import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;

import java.util.Map;

/**
 * <p>Description:待上传公共数据库待上传数据的处理类</p>
 */
public class CommonUpFileIDataProcessor implements IDataProcessor {
    /**
     * 数据处理前调用
     *
     * @return 传递给processData的cookie，当前实现返回null
     */
    @Override
    public Object onPreExecute() {
        // The null returned here is what processData later receives as its cookie.
        return null;
    }

    /**
     * 数据处理
     * <p></p>
     *
     * @param taskId   任务ID
     * @param apiAddress 拼装后的请求地址，类似 http[s]://api.example/v0.1/xxx/*.*
     * @param processListenerAdapter  传递进度，返回结果
     *
     * @param oposingData 服务端返回的原始数据
     * @param bundle   请求提供的包含参数信息的对象
     * @param cookie   onPreExecute方法的返回值
     *
     * @return 处理之后的数据
     * @throws Exception 处理中产生的异常
     */
    @Override
    public Object processData(String taskId, String apiAddress, IDataProcessListenerForAdapter processListenerAdapter, Object oposingData, Map<String, Object> bundle, Object cookie) throws Exception {
        // Always returns null, so callers get no processed data from this processor.
        return null;
    }

    /**
     * 数据处理完成后，回调本方法
     */
    @Override
    public Object onPostExecute(Object oposingData) {
        // Always returns null regardless of the data passed in.
        return null;
    }
}
