/*
 * Mutable holder of five long counters (cpu, app, user, system and I/O wait). Each counter starts
 * at zero and has a plain getter and setter with no checks or derived values.
 */
package com.nd.sdp.anrmonitor.core.bean;

public class CpuRateState {

    private long cpu = 0;
    private long app = 0;

    // user
    private long user = 0;

    // system
    private long system = 0;

    // I/O wait
    private long ioWait = 0;

    /**
     * The no-argument constructor leaves every counter at zero, so callers fill the object only
     * through the setters.
     */
    public CpuRateState() {
    }

    public long getCpu() {
        return cpu;
    }

    public void setCpu(long cpu) {
        this.cpu = cpu;
    }

    public long getApp() {
        return app;
    }

    public void setApp(long app) {
        this.app = app;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public long getSystem() {
        return system;
    }

    public void setSystem(long system) {
        this.system = system;
    }

    public long getIoWait() {
        return this.ioWait;
    }

    public void setIoWait(long ioWait) {
        this.ioWait = ioWait;
    }
}
