/*
 * Base for the APM network requests: it keeps the Android context and the APM config, and
 * overrides the client settings, DNS and headers of the NetDao it extends. The client config fixes
 * the connect, read and write timeouts at 60, allows one retry, and turns logging and caching off.
 * buildClient adds the config's host resolver when one is set. constructHeadList builds a fresh
 * signature from the package name and the current time each time it is called.
 */
package com.nd.apm.collect;

import android.content.Context;

import com.torsavio.smartbaseutils.net.NetDao;
import com.torsavio.smartbaseutils.net.defaults.ClientConfig;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.AppInfo2;
import com.nd.apm.utils.SignatureUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 数据请求的基类
 */
public abstract class BaseCollectRequest<RESP extends MarsNetEntity, REQ> extends NetDao<RESP, REQ> {
    protected Context context;
    protected PlutoApmConfig config;

    public BaseCollectRequest(Context context, PlutoApmConfig config) {
        this.config = config;
        this.context = context;
    }

    @Override
    public ClientConfig getClientConfig() {
        return new ClientConfig() {
            @Override
            public int getConnectTimeout() {
                return 60;
            }

            @Override
            public int getReadTimeout() {
                return 60;
            }

            @Override
            public int getWriteTimeout() {
                return 60;
            }

            @Override
            public int getMaxRetries() {
                return 1;
            }

            @Override
            public boolean isLogEnabled() {
                return false;
            }

            @Override
            public boolean isCacheEnabled() {
                return false;
            }
        };
    }

    @Override
    protected OkHttpClient.Builder buildClient() {
        OkHttpClient.Builder builder = super.buildClient();
        // Without a config or a resolver, the DNS of the inherited builder is left unchanged.
        if (config != null && config.getDns() != null) {
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // fall back to the system resolver when the configured one yields nothing
                    if (CollectionUtils2.isEmpty(config.getDns().resolve(hostname))) {
                        return Dns.SYSTEM.lookup(hostname);
                    } else {
                        return config.getDns().resolve(hostname);
                    }
                }
            });
        }
        return builder;
    }

    @Override
    public List<Header> constructHeadList() {
        List<Header> headList = new ArrayList<Header>();
        String packageName = AppInfo2.getPackageName(context);
        // The millisecond timestamp is also the nonce header, and the signed text is package name
        // + timestamp + "android", e.g. com.example.app1479425960000android.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = SignatureUtils.sign(packageName + timestamp + "android");
        headList.add(new BasicHeader("X-QC-SDP-PN", packageName));
        headList.add(new BasicHeader("X-QC-SDP-PLAT", "android"));
        headList.add(new BasicHeader("X-QC-NONCE", timestamp));
        headList.add(new BasicHeader("X-QC-SIGNATURE", sign));
        return headList;
    }
}
