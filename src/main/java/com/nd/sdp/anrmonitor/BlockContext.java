/*
 * Supplies block-monitor settings to the BlockCanary core and stores each reported block as an
 * issue folder. The uid and block threshold come from the bridge's PlutoApmConfig when both the
 * bridge and the config are present; otherwise they fall back to "-1" and 5000. When a block is
 * reported, onBlock builds a BlockMonitorBean from the block info and the bridge and serializes it
 * to JSON. It then writes that JSON, the logcat and the user strategies into a fresh issue folder,
 * all through one lazily created BlockFileManager.
 */
package com.nd.sdp.anrmonitor;

import android.content.Context;

import com.torsavio.smartbaseutils.utils.JsonParser2;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.apm.utils.AppInfo2;
import com.nd.sdp.anrmonitor.bean.BlockMonitorBean;
import com.nd.sdp.anrmonitor.core.BlockCanaryContext;
import com.nd.sdp.anrmonitor.core.internal.BlockInfo;

import java.io.File;
import java.util.List;

public class BlockContext extends BlockCanaryContext {
    private static final String TAG = "BlockContext";
    /**
     * Created on first use by getBlockFileManager, so every later block reuses the same instance.
     */
    private BlockFileManager blockFileManager;
    private ILoaderBridge bridge;

    private BlockFileManager getBlockFileManager() {
        if (blockFileManager == null) {
            blockFileManager = new BlockFileManager();
        }

        return blockFileManager;
    }

    public BlockContext(ILoaderBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public String provideUid() {
        PlutoApmConfig plutoApmConfig = null;
        if (bridge != null && bridge.getPlutoApmConfig() != null) {
            plutoApmConfig = bridge.getPlutoApmConfig();
        }
        return plutoApmConfig != null ? plutoApmConfig.getUid() : "-1";
    }

    @Override
    public String provideNetworkType() {
        return AppInfo2.isWifiConnected(ApplicationContext()) ? "wifi" : "mobile";
    }

    @Override
    public long provideBlockThreshold() {
        PlutoApmConfig plutoApmConfig = null;
        if (bridge != null && bridge.getPlutoApmConfig() != null) {
            plutoApmConfig = bridge.getPlutoApmConfig();
        }
        return plutoApmConfig != null ? plutoApmConfig.getBlockThreshold() : 5000;
    }

    @Override
    public List<String> concernPackages() {
        return super.provideWhiteList();
    }

    @Override
    public List<String> provideWhiteList() {
        return super.provideWhiteList();
    }

    @Override
    public boolean displayNotification() {
        return false;
    }

    @Override
    public boolean stopWhenDebugging() {
        return false;
    }

    @Override
    public String provideQualifier() {
        return "";
    }

    @Override
    public void onBlock(Context context, BlockInfo blockInfo) {
        // The superclass hook runs before the null checks, so it still sees the block even when
        // this class skips saving.
        super.onBlock(context, blockInfo);

        if (context == null || blockInfo == null) {
            return;
        }

        if (bridge != null) {
            try {
                BlockMonitorBean monitorBean = new BlockMonitorBean();
                monitorBean.init(context, blockInfo, bridge);
                // The issue folder is created first because each later save uses its absolute path
                // as the target.
                File file = getBlockFileManager().createNewIssue(context);
                String jsonString = new JsonParser2().toJson(monitorBean);
                getBlockFileManager().saveCoreInfo(context, file.getAbsolutePath(), jsonString);
                getBlockFileManager().saveLogcat(context, file.getAbsolutePath());
                getBlockFileManager().collectStrategyAndSave(context, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ApmLogger.logVerbose("onBlock : bridge is null");
        }

    }
}
