/*
 * Turns one NetworkRecord into a NetworkMonitorCell and passes it to NetMonitorCache.save. Context
 * and config come from the plugin's static getters. Nothing is saved when the context is null or
 * WhiteAccess.pass rejects the URL and status. Each timing entry becomes a CostDetail and is also
 * added into one CostTotal. Any Throwable is logged and reported rather than thrown out of run.
 */
package com.nd.sdp.networkmonitor.collect;

import android.content.Context;

import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.AppInfo2;
import com.nd.pluto.apm.extend.strategy.StrategyLogger;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.WhiteAccess;
import com.nd.sdp.networkmonitor.greendao.CostDetail;
import com.nd.sdp.networkmonitor.greendao.CostTotal;
import com.nd.sdp.networkmonitor.greendao.NetMonitorCache;
import com.nd.sdp.networkmonitor.greendao.NetworkMonitorCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇总请求各阶段耗时，符合条件时保存到数据库。
 */
public class SaveInDatabaseThread implements Runnable{

    NetworkRecord record;

    public SaveInDatabaseThread(NetworkRecord record) {
        this.record = record;
    }

    @Override
    public void run() {
        try {
         final Context context = ApmHttpNetworkMonitorPlugin.getContext();
         if (context == null) {
             ApmLogger.logError("saveInDatabase occur context is null");
             return;
         }
         String uid;
         final PlutoApmConfig config = ApmHttpNetworkMonitorPlugin.getConfig();
         // A missing config does not stop the save: uid becomes "-1" and the null config still
         // goes to WhiteAccess.pass.
         if (config == null) {
             ApmLogger.logError("saveInDatabase occur config is null");
             uid = "-1";
         } else {
             uid = config.getUid();
         }
         if(!WhiteAccess.pass(context, config, record.getUrl(), record.getStatus_code())){
             ApmLogger.logVerbose("saveInDatabase ignore save");
             return;
         }
         NetworkMonitorCell cell = new NetworkMonitorCell();
         cell.setSystem_version(AppInfo2.getOsVersion());
         cell.setApp_version(AppInfo2.getVersionName(context));
         cell.setBuild_version(AppInfo2.getVersionCode(context));
         cell.setOpen_ip(record.getOpenIP());
         cell.setUid(uid);
         cell.setMethod(record.getMethod());
         cell.setHeaders(record.getHeaders());
         // Received plus sent bytes. Since setSendSize turns 0 into 1, 500 received after
         // setSendSize(0) gives 501.
         cell.setSize(record.getRcvSize() + record.getSendSize());
         cell.setHostname(record.getHostname());
         cell.setNetwork_type(record.getNetwork_type());
         cell.setTimestamp(record.getTimestamp());
         cell.setElapsed(record.getElapsed());
         cell.setStatus_code(record.getStatus_code());
         cell.setUrl(record.getUrl());
         cell.setStack(record.getStack());
         cell.setNetwork_info(Utils.getOperators(context));
         CostTotal costTotal = new CostTotal();
         List<CostDetail> details = new ArrayList<>();
         if (!CollectionUtils2.isEmpty(record.getIndexList())) {
             for (NetworkRecordIndex index : record.getIndexList()) {
                 if (index == null) continue;
                 CostDetail detail = new CostDetail();
                 detail.setClient_block(index.clientBlock());
                 detail.setDns(index.dnsCost());
                 detail.setTssl(index.tsslCost());
                 detail.setUrl(index.getUrl());
                 detail.setFirst(index.firstCost());
                 detail.setEnd(index.endCost());
                 details.add(detail);

                 // The totals take the same five values as each detail, so the total equals the
                 // sum of all details.
                 costTotal.addBlock(index.clientBlock());
                 costTotal.addDns(index.dnsCost());
                 costTotal.addTssl(index.tsslCost());
                 costTotal.addFirst(index.firstCost());
                 costTotal.addEnd(index.endCost());

             }
         }
         // An empty total or detail list is stored as null rather than as an empty value.
         cell.setCost_total(costTotal.isEmpty() ? null : costTotal);
         cell.setCost_detail(details.size() == 0 ? null : details);
         NetMonitorCache.save(context, cell);
     } catch (Throwable e) {
         ApmLogger.logThrowable(e);
         StrategyLogger.report("apm-network", 0, "apm network save error", e, 1, "");
     }
     }
}
