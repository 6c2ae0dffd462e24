package com.nd.smartcan.datatransfer.process;

import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

import java.util.Map;

/** Does the work of a transfer: before, the transfer itself, after. */
public interface IDataProcessor {
    Object onPreExecute();

    Object processData(String remoteUrl, String localPath, IDataProcessListenerForAdapter listener, Object extra,
                       Map<String, Object> headers, Object preResult) throws Exception;

    Object onPostExecute(Object result);
}
