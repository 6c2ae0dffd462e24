/*
 * Mutable box for the last status a receiver posted. It starts at UNKNOWN, so the first real
 * status always counts as a change.
 */
package com.torsavio.smartbaseutils.net.network.constants;

//持有联网状态的封装类
public final class ConnectivityStatusHolder {

    private ConnectivityStatus status;

    public ConnectivityStatusHolder() {
        status = ConnectivityStatus.UNKNOWN;
    }

    public ConnectivityStatus getStatus() {
        return status;
    }

    public void setStatus(ConnectivityStatus status) {
        this.status = status;
    }
}
