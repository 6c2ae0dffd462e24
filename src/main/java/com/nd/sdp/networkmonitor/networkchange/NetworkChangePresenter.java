/*
 * Watches connectivity changes by acting as the bus for NetworkEventMonitor. When the connection
 * type changes, it asks the server for the device's IP and passes the result to the listener.
 * register stores the context, config and listener, seeds the last-known status, starts the
 * monitor once and requests the IP right away. post filters each event through continuePost
 * against lastConnectivityStatus. requestIP keeps at most one request in flight.
 */
package com.nd.sdp.networkmonitor.networkchange;

import android.content.Context;

import com.torsavio.smartbaseutils.net.network.NetworkEventMonitor;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;
import com.torsavio.smartbaseutils.net.network.events.ConnectivityChangedEvent;
import com.torsavio.smartbaseutils.utils.AppInfo2;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.SchedulerHolder;
import com.nd.sdp.networkmonitor.networkchange.qc.GetIPDao;
import com.nd.sdp.networkmonitor.networkchange.qc.GetIPResp;

import rx.Subscription;
import rx.functions.Action1;

public class NetworkChangePresenter implements NetworkEventMonitor.BusWrapper {

    /**
     * Receives the data string from the IP response.
     */
    public interface IIPChangeListener {
        void onIpChange(final String ip);
    }

    private Context context;
    private PlutoApmConfig config;

    /**
     * Must run before any event arrives, because requestIP needs context and config. Any
     * connection that isWifi does not report as wifi is seeded as MOBILE_CONNECTED.
     */
    public void register(Context context, PlutoApmConfig config, IIPChangeListener listener) {
        this.listener = listener;
        this.context = context;
        this.config = config;
        if (AppInfo2.getInstance().isWifi(context)) {
            lastConnectivityStatus = ConnectivityStatus.WIFI_CONNECTED;
        } else {
            lastConnectivityStatus = ConnectivityStatus.MOBILE_CONNECTED;
        }
        // The monitor is created only once. A second register call just replaces the listener,
        // context and config and requests the IP again.
        if (networkEvents == null) {
            networkEvents = new NetworkEventMonitor(context, this);
            networkEvents.start();
        }
        requestIP();
    }

    /**
     * The listener and context stay set. Calling register again would create and start a new
     * networkEvents.
     */
    public void unregister() {
        if (networkEvents != null) {
            networkEvents.stop();
            networkEvents = null;
        }
    }

    private IIPChangeListener listener;
    private ConnectivityStatus lastConnectivityStatus = ConnectivityStatus.WIFI_CONNECTED;

    private NetworkEventMonitor networkEvents;

    /**
     * The bus register and unregister callbacks only log.
     */
    @Override
    public void register(Object subscriber) {
        ApmLogger.logVerbose("NetworkLoader net listener register");
    }

    @Override
    public void unregister(Object subscriber) {
        ApmLogger.logVerbose("NetworkLoader net listener unregister");
    }

    @Override
    public void post(Object o) {
        ApmLogger.logVerbose("NetworkLoader net listener post");
        // Events of any other type are ignored and leave lastConnectivityStatus unchanged.
        if (o instanceof ConnectivityChangedEvent) {
            ConnectivityChangedEvent event = (ConnectivityChangedEvent) o;
            ConnectivityStatus status = event.getStatus();
            if (continuePost(status)) {
                requestIP();
            }
            // The status is stored even when no request is made, including OFFLINE. So
            // WIFI_CONNECTED, then OFFLINE, then WIFI_CONNECTED triggers a request on the last
            // step, because OFFLINE differs from WIFI_CONNECTED.
            lastConnectivityStatus = status;
        }
    }

    // Decides whether a connectivity change should trigger a new IP request
    private boolean continuePost(ConnectivityStatus status) {
        //有网 -> 断网
        if (status == ConnectivityStatus.OFFLINE) {
            // Going offline never triggers a request, since no IP can be fetched.
            return false;
        }
        // Moving between wifi with and without internet access keeps the same wifi link, so no new
        // IP is requested.
        if (lastConnectivityStatus == ConnectivityStatus.WIFI_CONNECTED &&
                (status == ConnectivityStatus.WIFI_CONNECTED || status == ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET)) {
            return false;
        }
        if (lastConnectivityStatus == ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET &&
                (status == ConnectivityStatus.WIFI_CONNECTED || status == ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET)) {
            return false;
        }
        // Any other real change triggers a request, for example MOBILE_CONNECTED to
        // WIFI_CONNECTED. A repeated status does not.
        if (lastConnectivityStatus != status) {
            return true;
        }
        return false;
    }

    private GetIPDao getIPDao;
    Subscription getIPSubscription;

    private void requestIP() {
        ApmLogger.logVerbose("requestIP");
        // A request still in flight is cancelled, so only the latest result reaches the listener.
        if (getIPSubscription != null && !getIPSubscription.isUnsubscribed()) {
            getIPSubscription.unsubscribe();
        }
        // A new dao is built each time, so it picks up the context and config from the latest
        // register call.
        getIPDao = new GetIPDao(context, config);
        getIPSubscription = getIPDao.getObservable(null).subscribeOn(SchedulerHolder.getSingleScheduler()).subscribe(new Action1<GetIPResp>() {
            @Override
            public void call(GetIPResp getIPResp) {
                if (listener != null) {
                    listener.onIpChange(getIPResp.getData());
                }
                System.out.println(getIPResp);
                // Clearing the field after the callback marks that no request is pending.
                getIPSubscription = null;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ApmLogger.logThrowable(throwable.getCause());
                getIPSubscription = null;
            }
        });

    }
}
