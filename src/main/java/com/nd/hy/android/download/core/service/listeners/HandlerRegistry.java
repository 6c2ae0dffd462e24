/*
 * Keeps one process-wide table of ResourceHandler objects, a default handler plus handlers keyed
 * by repository name, and turns a ResourceRepository into a ResourceBuilder by choosing among
 * them. Handlers must be registered through setDefaultHandler() or putHandler() before
 * createResources() is called, otherwise it throws. removeAll() empties both the default slot and
 * the named table.
 */
package com.nd.hy.android.download.core.service.listeners;

import android.util.Log;

import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.config.ExceptionMessages;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 任务资源处理Handler登记处
 */
public class HandlerRegistry {

    private static final String TAG = "b";
    /**
     * Created eagerly when the class loads, so getInstance() never returns null and every caller
     * shares the same default and named handlers.
     */
    private static HandlerRegistry instance = new HandlerRegistry();
    ResourceHandler defaultHandler = null;
    Map<String, ResourceHandler> handlers = new HashMap<String, ResourceHandler>();

    private HandlerRegistry() {

    }

    public static HandlerRegistry getInstance() {

        return instance;
    }

    /**
     * 设置默认资源处理器
     *
     * @param handler 资源处理器
     */
    public void setDefaultHandler(ResourceHandler handler) {

        this.defaultHandler = handler;
    }

    /**
     * 添加任务资源处理器
     */
    public void putHandler(String name, ResourceHandler handler) {

        this.handlers.put(name, handler);
    }

    /**
     * 根据名称判断任务Handler是否已经设置
     */
    public boolean hasHandler(String name) {

        // A name mapped to null counts as unset, so after putHandler(name, null) this returns
        // false while hasHandlers() still sees a non-empty map.
        return this.handlers.containsKey(name) && this.handlers.get(name) != null;
    }

    /**
     * 是否已设置任意任务Handler
     */
    public boolean hasHandlers() {

        return this.defaultHandler != null || !this.handlers.isEmpty();
    }

    /**
     * 删除登记的资源处理器
     */
    public void removeAll() {

        Log.i(TAG, "removeAll handler");
        this.defaultHandler = null;
        this.handlers.clear();
    }

    /**
     * 资源创建器
     */
    public ResourceHandler.ResourceBuilder createResources(ResourceRepository repository) throws Exception {

        ResourceHandler handler;
        // A repository without a name uses only the default handler, and a named one uses only its
        // registered handler; a named repository never falls back to the default.
        if (repository.getName() == null) {
            handler = this.defaultHandler;
        } else {
            handler = this.handlers.get(repository.getName());
        }
        if (handler == null) {
            Log.e(TAG, "repository handler is not set");
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }
        // The repository's download task id becomes the parentId of the builder, tying the created
        // resources to that task.
        return handler.createBuilder(repository, repository.getDownloadTask().getTaskId());
    }
}
