/*
 * Holds a PlutoApmConfig and a lazily created map of shared data blocks keyed by each block's own
 * name; subclasses decide how the config is updated. Registering a block under a name that is
 * already present replaces the earlier block. Until the first registration the map is null, so
 * lookups return null and removals do nothing.
 */
package com.nd.apm.bridge;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.nd.apm.PlutoApmConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Apm基础库需要共享的数据的抽象类
 * <p>
 * ApmLoader需要自己提供自身的实现方法.
 */
@Keep
public abstract class ILoaderBridge {
    /**
     * 用于存储各共享数据块的Map
     *
     * @see ILoaderShareBlock
     */
    public Map<String, ILoaderShareBlock> iLoaderShareBlockMap;
    /**
     * Set only by the constructor here; getPlutoApmConfig returns this field, so a subclass's
     * updatePlutoApmConfig has to assign it for the getter to return the new config.
     */
    protected PlutoApmConfig plutoApmConfig;

    /**
     * 通过 PlutoApmConfig 初始化 ILoaderBridge
     */
    public ILoaderBridge(PlutoApmConfig plutoApmConfig) {
        this.plutoApmConfig = plutoApmConfig;
    }

    /**
     * 获取 plutoApmConfig
     */
    public PlutoApmConfig getPlutoApmConfig() {
        return plutoApmConfig;
    }

    /**
     * 更新ApmConfig
     *
     * @param plutoApmConfig 需要更新的 PlutoApmConfig
     */
    public abstract void updatePlutoApmConfig(PlutoApmConfig plutoApmConfig);

    /**
     * 注册共享数据块
     *
     * @param shareBlock 需要注册的共享数据块
     */
    public void registerShareBlock(ILoaderShareBlock shareBlock) {
        if (iLoaderShareBlockMap == null) {
            iLoaderShareBlockMap = new HashMap<>();
        }
        // The key comes from the block itself, so two blocks with the same name cannot coexist and
        // the later one wins.
        iLoaderShareBlockMap.put(shareBlock.getName(), shareBlock);
    }

    /**
     * 注销共享数据块
     *
     * @param name 需要注销的共享数据块的blockName
     */
    public void unregisterShareBlock(String name) {
        if (iLoaderShareBlockMap != null) {
            iLoaderShareBlockMap.remove(name);
        }
    }

    /**
     * 获取该Bridge当中定义的某个共享数据块，若未找到则返回null
     *
     * @param name 需要查找的共享数据块的blockName
     * @return 对应的共享数据块，若未找到则返回 null.
     */
    @Nullable
    public ILoaderShareBlock getShareBlock(String name) {
        if (iLoaderShareBlockMap != null) {
            return iLoaderShareBlockMap.get(name);
        }
        return null;
    }
}
