/*
 * Saves a drained event buffer by dispatching events to the savers registered in
 * DataCollectionHandler. With no named savers, the whole deque goes to the default saver.
 * Otherwise events are grouped by trace name into a map kept on the instance. Each group goes to
 * its named saver, or to the default saver when it has none.
 */
package com.nd.android.smartcan.datacollection;

import android.content.Context;
import android.util.Log;

import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;

import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 提供日志存储方式
 *
 */
public class DataCollectionSaveImp implements IDataSave {


    /**
     * Trace name, or defaultKey, to the events still waiting for that saver.
     */
    private HashMap<String,Deque<EventInfo>> defaultDequeMap=new HashMap<String, Deque<EventInfo>>();

    private static String TAG="DataCollectionSaveImp";
    /*当name没有对应的保存器时存放的空间*/
    private String defaultKey="defaultKey";
    /**
     * 日志保存
     *
     * @param IBuffer 日志保存IBuffer，原始为双向队列
     * @return true 保存成功，false 保存失败
     */
    @Override
    public boolean saveLog(IBuffer IBuffer) {
        // Read once per call, so a change to the default saver during a flush is not seen.
        EventSave _mEventSave= DataCollectionHandler.getEventSave();
        Object obj = IBuffer.getOriginalStorage();
        Deque<EventInfo> deque = null;
        // Only Deque-backed buffers such as DataCollectionBuffer are accepted; anything else
        // reports failure.
        if (obj == null || !(obj instanceof Deque)) {
            return false;
        } else {
            deque = (Deque<EventInfo>) obj;
        }
        if (deque.isEmpty()) {
            return false;
        }
        // The deque is not cleared on this path, and true is returned even when there is no saver.
        if(DataCollectionHandler.isMulSaveNull()){
            if (_mEventSave!= null) {
             _mEventSave.save(deque);
            }else{
                Log.w(TAG,"mEventSave is null");
            }

            return true;
        }

        // 遍历队列，将数据按key分组放置方便后续发送

        Iterator<EventInfo> eventInfoIterator=deque.iterator();
        while (eventInfoIterator.hasNext()){
            EventInfo event=eventInfoIterator.next();
            if(event ==null){
                continue;
            }
            String name=event.getTraceName();
            // For example, traces "a", "b", "a" with only "a" registered become {a:[e1,e3],
            // defaultKey:[e2]}.
            if (DataCollectionHandler.getEventSave(name)== null) {
                name=defaultKey;
         }
            // The groups live in a field, so events that failed to save stay and are sent again
            // on the next call.
            Deque<EventInfo> eventInfoList= defaultDequeMap.get(name);
            if(eventInfoList==null){
                eventInfoList=new LinkedList<EventInfo>();
                defaultDequeMap.put(name,eventInfoList);
            }
            eventInfoList.add(event);
        }
        // ----------- 发送事件 -----------
        deque.clear();
        Iterator<String> iterator= defaultDequeMap.keySet().iterator();
        while (iterator.hasNext()){
            String key=iterator.next();

            // defaultKey normally has no named saver, so its group goes to the default saver.
            EventSave _tempEventSave= DataCollectionHandler.getEventSave(key);
            if(_tempEventSave== null){
                // 使用默认注册事件发送
                _tempEventSave=_mEventSave;
            }
            if (_tempEventSave!= null) {
                // 逐个发送
                try {
                    // The group is cleared only if save returns without throwing.
                    _tempEventSave.save(defaultDequeMap.get(key));
                  defaultDequeMap.get(key).clear();
                }catch (Exception e){
                    Log.w(TAG, "APF" + e.getMessage());
                }
            }else{
                // With no saver at all the group is discarded rather than kept.
                Log.w(TAG,"mEventSave is null");
                defaultDequeMap.get(key).clear();
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setConfigParam(Context source, int batchNumber, int timeOut, String storageName, String threadName, Map params) {

    }
}
