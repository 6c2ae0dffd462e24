/*
 * Specializes ModuleFileStore for block issues by returning the BLOCK type, the core file name and
 * the module name that the base class asks for. It adds collectStrategyAndSave, which writes
 * user-defined strategies into an issue folder.
 */
package com.nd.sdp.anrmonitor;

import android.content.Context;

import com.nd.apm.QCType;
import com.nd.apm.utils.ModuleFileStore;
import com.nd.pluto.apm.extend.strategy.UserStrategy;
import com.nd.pluto.apm.extend.strategy.UserStrategyHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BlockFileManager extends ModuleFileStore {
    @Override
    protected QCType getType() {
        return QCType.BLOCK;
    }

    /**
     * 收集用户自定义策略，并且保存
     * @param context Context
     * @param file 问题文件夹
     */
    public void collectStrategyAndSave(Context context, File file) {
        // A new holder is created on each call, and a null strategy list means nothing is written.
        List<UserStrategy> userStrategies = new UserStrategyHolder().getStrategies();
        if (userStrategies == null) {
            return;
        }

        // The list is capped at allowUserStrategySize entries: with a cap of 3 and 5 strategies,
        // only the first 3 are saved, while 2 strategies are saved in full.
        List<UserStrategy> strategies = userStrategies.size() >= allowUserStrategySize() ? userStrategies.subList(0, allowUserStrategySize()) : userStrategies;
        for (UserStrategy strategy : strategies) {
            try {
                saveStrategyFile(context, file.getAbsolutePath(), strategy.getName(), strategy.getReportExtra(), strategy.getType());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getCoreFileName() {
        return "block";
    }

    @Override
    protected String getModuleName() {
        return "apm_block";
    }
}
