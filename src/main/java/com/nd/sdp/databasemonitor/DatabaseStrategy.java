/*
 * Registers a crash-type user strategy named "database-cursor". Its report extra is the text from
 * CursorTrace.getAllRecord, so the cursor records collected by PlutoSqliteInstrumentation go out
 * with crash reports.
 */
package com.nd.sdp.databasemonitor;

import com.nd.apm.QCType;
import com.nd.pluto.apm.extend.strategy.UserStrategy;
import com.nd.sdp.android.serviceloader.annotation.Service;
import com.nd.sdp.databasemonitor.cursor.CursorTrace;

@Service(UserStrategy.class)
public class DatabaseStrategy implements UserStrategy {

    @Override
    public QCType getType() {
        return QCType.CRASH;
    }

    @Override
    public String getReportExtra() {
        return CursorTrace.getAllRecord();
    }

    @Override
    public String getName() {
        return "database-cursor";
    }
}
