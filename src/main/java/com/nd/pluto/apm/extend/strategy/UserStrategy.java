package com.nd.pluto.apm.extend.strategy;

import com.nd.apm.QCType;

/**
 * Extra text a module adds to the reports of one monitor type (e.g. open cursors in crash reports).
 */
public interface UserStrategy {
    QCType getType();

    String getReportExtra();

    String getName();
}
