/*
 * Requests the module list for the session's course and returns its payload cast to
 * ArrayList<Simulate>.
 */
package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.model.module.Simulate;
import com.nd.hy.android.hermes.assist.AssistModule;

import java.util.ArrayList;

public class SimulateService extends ApiProvider {
    /**
     * 获取真题模拟模块列表
     */
    public static ArrayList<Simulate> getSimulates() {
        // The entry is not checked for an error; its payload is returned as it comes.
        BaseEntry entry = getApi().getModules(AssistModule.INSTANCE.getUserState().getCourseId());
        return (ArrayList<Simulate>) entry.getData();
    }

}
