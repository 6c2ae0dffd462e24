/*
 * Handles the network monitor's part in the APM loader lifecycle. onCreate loads every network
 * plugin through the annotation service loader and starts each one with the bridge's config. It
 * then registers an IP-change listener that passes each new IP to all loaded plugins. onDestroy
 * unregisters that listener. onUpload sends the stored records only for an enabled background
 * strategy when the network checker allows it, reusing one DataBundle. onUpload needs the bridge
 * saved in onCreate, so it does nothing before onCreate has run.
 */
package com.nd.sdp.networkmonitor;

import android.content.Context;
import android.support.annotation.Keep;

import com.nd.apm.IQCLoader;
import com.nd.apm.QCType;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;
import com.nd.sdp.android.serviceloader.annotation.Service;
import com.nd.sdp.networkmonitor.base.INetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.net.DataBundle;
import com.nd.sdp.networkmonitor.networkchange.NetworkChangePresenter;
import com.torsavio.smartbaseutils.net.network.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The network monitor of the APM: starts the network plugins with the APM config, keeps them told
 * of the public IP, and uploads the stored request records in the background.
 */
@Service(IQCLoader.class)
@Keep
public class NetworkLoader implements IQCLoader {
    private final List<INetworkMonitorPlugin> plugins = new ArrayList<>();
    private NetworkChangePresenter presenter;
    private ILoaderBridge bridge;
    private DataBundle dataBundle;

    @Override
    public void onCreate(Context context, ILoaderBridge loaderBridge) {
        this.bridge = loaderBridge;
        // Clearing stops a second onCreate from keeping the first round's plugins, which would
        // otherwise get each IP change twice.
        plugins.clear();
        for (INetworkMonitorPlugin plugin : AnnotationServiceLoader.load(INetworkMonitorPlugin.class)) {
            plugin.onCreate(context, loaderBridge.getPlutoApmConfig());
            plugins.add(plugin);
        }
        if (presenter == null) {
            // The presenter is reused across onCreate calls, but register runs again each time.
            presenter = new NetworkChangePresenter();
        }
        presenter.register(context, loaderBridge.getPlutoApmConfig(), new NetworkChangePresenter.IIPChangeListener() {
            @Override
            public void onIpChange(String ip) {
                for (INetworkMonitorPlugin plugin : plugins) {
                    plugin.onIpChange(ip);
                }
            }
        });
    }

    @Override
    public void onDestroy(Context context) {
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public void onUpload(Context context, Strategy strategy) {
        // A missing or disabled strategy, a null bridge (onCreate not yet run) or a non-background
        // opportunity skips the upload.
        if (strategy == null || !strategy.isEnabled() || bridge == null
                || strategy.getOpportunity() != Strategy.Opportunity.BACKGROUND) {
            return;
        }
        // When the checker says no, this call uploads nothing and the records stay stored.
        if (!new NetworkChecker(context).canUpload(context)) {
            return;
        }
        if (dataBundle == null) {
            dataBundle = new DataBundle();
        }
        dataBundle.upload2Server(context, bridge.getPlutoApmConfig(), true);
    }

    @Override
    public void onRecycle(Context context) {

    }

    @Override
    public QCType getType() {
        // Tells the framework that this loader handles the NETWORK type.
        return QCType.NETWORK;
    }
}
