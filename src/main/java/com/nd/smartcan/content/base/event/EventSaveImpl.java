/*
 * Persists collected events into CsLogTable. save drains the whole deque into EventBeans and
 * inserts them in one batch through an EventBeanOrmDao created on first use. The batch is skipped
 * when the table already has more than 10000 rows with traceName 'appfactoryfile'. The deque is
 * emptied either way, so skipped or failed batches are not retried. The ua field is not copied
 * from the events.
 */
package com.nd.smartcan.content.base.event;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.smartcan.datacollection.EventSave;
import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.orm.OrmHandler;

import java.util.Deque;
import java.util.LinkedList;

public class EventSaveImpl implements EventSave {

    private EventBeanOrmDao mOrmDao = null;

    @Override
    public void save(Deque<EventInfo> deque) {
        if(mOrmDao == null) {
            mOrmDao = new EventBeanOrmDao();
        }
        if(!deque.isEmpty()){
            LinkedList<EventBean> eventBeans = new LinkedList<>();
            // poll removes each element, so after this loop the caller's deque is empty even if
            // the insert below is skipped or throws.
            while(!deque.isEmpty()){
                EventInfo eventInfo = deque.poll();
                if(eventInfo != null) {
                    EventBean eventBean = new EventBean();
                    eventBean.setEventName(eventInfo.getEventName());
                    eventBean.setTraceName(eventInfo.getTraceName());
                    eventBean.setType(eventInfo.getType());
                    eventBean.setExtendInfo(eventInfo.getExtendInfo());
                    eventBean.setCurrentTimeMillis(eventInfo.getCurrentTimeMillis());
                    eventBeans.add(eventBean);
                }
            }
            try {
                //日志超过1w条不入库
                if(getCsLogTraceDataCount() <= 10000l){
                    mOrmDao.insert(eventBeans, true);
                }else{
                    Logger.d("CsLogTable", "异常日志超过10000条，不做入库处理");
                }
            } catch (Exception e) {
                Logger.w("CsLogTable", "消息插入数据库异常" + e.getMessage());
            }
        }
    }

    /**
     * Runs a single count(*) query on the ORM helper's readable database and reads column 0 of the
     * first row.
     */
    public Long getCsLogTraceDataCount(){
        SQLiteDatabase db = OrmHandler.getOrmDatabaseHelper().getReadableDatabase();
        Cursor cursor = PlutoSqliteInstrumentation.rawQuery(db, "select count(*) from CsLogTable where traceName = 'appfactoryfile'", null);
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        if(!cursor.isClosed()){
            PlutoSqliteInstrumentation.cursorClose(cursor);
        }
        return count;
    }
}
