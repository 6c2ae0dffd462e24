/*
 * File store for crash issues, built on ModuleFileStore with the CRASH type, module name
 * "apm_crash" and core file name "crash". Inherited calls such as createNewIssue, saveCoreInfo,
 * saveLogcat and the zip helpers serve AppCrashHandler and CrashUploader through this singleton.
 * collectStrategyAndSave adds one strategy file per crash-type user strategy to an issue folder.
 */
package com.nd.sdp.crashmonitor;

import android.content.Context;

import com.nd.apm.QCType;
import com.nd.apm.utils.ModuleFileStore;
import com.nd.pluto.apm.extend.strategy.UserStrategy;
import com.nd.pluto.apm.extend.strategy.UserStrategyHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CrashFileManager extends ModuleFileStore {

    private CrashFileManager() {

    }

    private static CrashFileManager instance;

    /**
     * Lazily built singleton; synchronized so that concurrent first calls create a single
     * instance.
     */
    public static synchronized CrashFileManager getInstance() {
        if (null == instance) {
            instance = new CrashFileManager();
        }
        return instance;
    }

    @Override
    protected QCType getType() {
        return QCType.CRASH;
    }

    public void collectStrategyAndSave(Context context, File bugFile) throws IOException {
        // 采集 strategy
        List<UserStrategy> strategyList = new UserStrategyHolder().getStrategies();
        if (strategyList == null) {
            return;
        }

        // The list is cut before the type filter: with a limit of 3 and 5 strategies, only the
        // first 3 are checked, so a crash strategy in position 4 is not saved.
        if (strategyList.size() > allowUserStrategySize()) {
            strategyList = strategyList.subList(0, allowUserStrategySize());
        }

        for(UserStrategy userStrategy:strategyList){
            if(userStrategy.getType() == QCType.CRASH) {
                saveStrategyFile(context,bugFile.getAbsolutePath(), userStrategy.getName(), userStrategy.getReportExtra(),
                        userStrategy.getType());
            }
        }
    }


    @Override
    protected String getModuleName() {
        return "apm_crash";
    }

    @Override
    protected String getCoreFileName() {
        return "crash";
    }
}
