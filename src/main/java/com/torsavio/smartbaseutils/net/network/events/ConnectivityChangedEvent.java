/*
 * Immutable bus event carrying a new connectivity status.
 */
package com.torsavio.smartbaseutils.net.network.events;

import android.content.Context;
import android.util.Log;

import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;

public final class ConnectivityChangedEvent {

    private final ConnectivityStatus status;
    private final Context context;

    public ConnectivityChangedEvent(ConnectivityStatus status, Context context) {
        this.status = status;
        this.context = context;
        // Each event is logged at verbose level under the NetworkEvents tag. status must be
        // non-null, because its toString is called here.
        Log.v("NetworkEvents", String.format("ConnectivityChanged: %s", status.toString()));
    }

    public ConnectivityStatus getStatus() {
        return status;
    }
}
