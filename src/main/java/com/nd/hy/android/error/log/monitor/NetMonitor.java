/*
 * Collects network details: the carrier name, the current connection type, and a DNS server and IP
 * address read from an HTTP trace request. startMonitoring launches the trace fetch on a new
 * thread and stores the carrier name. A non-null response is parsed into the dns and ip fields,
 * while a null one sets dnsPending. Once registered for connectivity broadcasts, onReceive starts
 * a new fetch on a connectivity change only while dnsPending is set, so dns and ip stay null until
 * a fetch returns a response.
 */
package com.nd.hy.android.error.log.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nd.hy.android.error.log.helper.CarrierUtils;
import com.nd.hy.android.error.log.helper.HttpUploader;
import com.nd.hy.android.error.log.helper.NetworkTypeUtils;
import com.nd.hy.android.error.log.model.NetworkType;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class NetMonitor extends BroadcastReceiver {

    private static NetMonitor instance;

    private String localAddress;
    private String dns;
    private String ip;
    private boolean registered;
    /**
     * volatile because the fetch callback sets it on the worker thread while onReceive reads and
     * clears it on the receiver's thread.
     */
    private volatile boolean dnsPending;

    public static NetMonitor getInstance() {
        if (instance == null) {instance = new NetMonitor();}
        return instance;
    }

    private NetMonitor() {
    }

    public void startMonitoring(Activity activity) {
        refreshDns();
        localAddress = CarrierUtils.getCarrierName(activity);
    }

    private void refreshDns() {

        // Builds a trace URL, fetches it on the scheduler given to subscribeOn(), and handles the response
        // in subscribe().
        Observable.just(buildTraceUrl())
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        return HttpUploader.getInstance().fetch(url);
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String response) {
                        if (response != null) {
                            parseDns(response);
                        } else {
                            // A null response leaves the request pending; a fresh request with a
                            // new random host starts on the next connectivity change.
                            dnsPending = true;
                        }
                    }
                });
    }

    /**
     * Reads the "dns" and "ip" members of the JSON reply; optString yields an empty string for a
     * missing member, and malformed JSON leaves both fields unchanged.
     */
    public void parseDns(String dnsRet) {
        try {
            JSONObject json = new JSONObject(dnsRet);
            dns = json.optString("dns");
            ip = json.optString("ip");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a host label of four random lowercase letters followed by the current time in
     * milliseconds, such as "qzka" plus those digits. It uses the label as the subdomain and
     * repeats it in the randhost query parameter.
     */
    public String buildTraceUrl() {
        StringBuilder sb = new StringBuilder();

        String base = "a";
        int first = base.charAt(0);
        String randhost = "";
        Date currentdate = new Date();
        long datetime = currentdate.getTime();
        for (int i = 0; i < 4; i++) {
            // Math.random() is below 1, so the floor is 0 to 25 and the appended character ranges
            // from 'a' to 'z'.
            int flooredRandomFirst = (int) Math.floor(Math.random() * 26);
            randhost += String.valueOf((char) (first + flooredRandomFirst));
        }
        randhost = randhost +  datetime;
        sb.append("http://").append(randhost).append(".trace.term.chinacache.com/getdns.php?randhost=");
        sb.append(randhost).append(".trace.term.chinacache.com");

        // The app.server.url setting (stand-in server) takes the trace request instead.
        String server = System.getProperty("app.server.url");
        if (server != null) {
            // When the property is set, its value replaces the scheme and host, keeping the path
            // and query from /getdns.php onward.
            return server + sb.substring(sb.indexOf("/getdns.php"));
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Only an earlier null response triggers a new fetch; clearing the flag first stops a
            // second broadcast from starting a duplicate while this fetch runs.
            if (dnsPending) {
                dnsPending = false;
                refreshDns();
            }
        }
    }

    public void register(Context context) {
        if (registered) return;
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(this, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registered = true;
    }

    public void unregister(Context context) {
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the NetworkType to "mobile" or "wifi"; any other type, including no connection, gives
     * "none".
     */
    public String getNetworkType(Activity activity) {
        NetworkType type = NetworkTypeUtils.getNetworkType(activity);
        String result = "none";
        if (type == NetworkType.TypeMobile) {
            result = "mobile";
        } else if (type == NetworkType.TypeWifi) {
            result = "wifi";
        }
        return result;
    }

    public String getLocalAddress(Activity activity) {
        return localAddress;
    }

    public String getDns() {
        return dns;
    }

    public String getIp() {
        return ip;
    }

}
