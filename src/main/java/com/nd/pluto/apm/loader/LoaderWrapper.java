/*
 * Wraps one IQCLoader and tracks whether it has been created and the highest Role that has asked
 * for it. start calls onCreate only once and raises the role; upload forwards only while the
 * loader is started. stop destroys the loader only if the caller's role is at least the recorded
 * one.
 */
package com.nd.pluto.apm.loader;

import android.content.Context;

import com.nd.apm.ApmLogger;
import com.nd.apm.IQCLoader;
import com.nd.apm.QCType;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;

/**
 * @desc 支持对单个Loader start/stop/upload
 */
public class LoaderWrapper {

    private IQCLoader loader;
    private Role role;
    private boolean started;

    public LoaderWrapper(IQCLoader loader) {
        this(loader, Role.NONE);
    }

    public LoaderWrapper(IQCLoader loader, Role role){
        this(loader, role, false);
    }

    public LoaderWrapper(IQCLoader loader, Role role, boolean isStart ){
        this.loader = loader;
        this.role = role;
        this.started = isStart;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * onCreate runs only on the first start. The role keeps the higher value of current and
     * requested, e.g. 2 and 1 give 2, even if already started.
     */
    public void start(Context context, ILoaderBridge bridge, Role role){
        String name = role.name();
        ApmLogger.logVerbose("LoaderImp : " + name + " start " + getType());

        if(!started) {
            started = true;
            loader.onCreate(context, bridge);
        }

        this.role = role.getValue() - this.role.getValue() > 0? role : this.role;
    }

    public void stop(Context context, Role role){
        // A lower role cannot stop a loader started by a higher one: with current role 2, a stop
        // with role 1 returns here and the loader keeps running.
        if(role.getValue()<this.role.getValue()){
            return ;
        }
        ApmLogger.logVerbose("LoaderImp : role = "+ role.name()+" stop "+ getType());
        if(loader != null && started) {
            loader.onDestroy(context);
            started = false;
            // At this point the requested role is at least the current one, so the recorded role
            // takes the requested role's value; for example, current 1 stopped with 2 leaves 2.
            this.role = role.getValue() - this.role.getValue() <= 0? this.role : role;
        }
    }

    public void upload(Context context, Strategy strategy) {
        if(loader != null && started) {
            loader.onUpload(context, strategy);
        }
    }

    public String getType(){
        if(loader == null){
            // A null loader reports "unknown" instead of failing.
            return "unknown";
        }
        QCType result=loader.getType();
        return result.getValue();

    }

    public boolean hasType(){
        return loader.getType()!= QCType.NONE;
    }
}
