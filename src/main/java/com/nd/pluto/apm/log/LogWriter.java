/*
 * Stamps each message with the current time and buffers it in its own behavior share block;
 * register attaches that block to the bridge.
 */
package com.nd.pluto.apm.log;

import com.torsavio.smartbaseutils.utils.TimeUtils;
import com.nd.pluto.apm.PlutoApmLoaderBridge;

/***
 * 该类是将日志写入行为日志模块中
 */

public class LogWriter {
    private PlutoApmLoaderBridge bridge;
    private BehaviorShareBlock shareBlock;

    public LogWriter(PlutoApmLoaderBridge bridge){
         this.bridge = bridge;
        shareBlock = new BehaviorShareBlock();
    }

    /**
     * Any failure while formatting or adding is dropped silently, so log never throws.
     */
    public void log(String msg) {
        try {
            StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append(TimeUtils.format(
                    System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSz"))
                    .append(" : ").append(msg);
            shareBlock.addLog(mStringBuffer.toString());
        }catch (Exception e){

        }
    }

    public void register(){
        if(null != bridge){
            bridge.registerShareBlock(shareBlock);
        }
    }

}
