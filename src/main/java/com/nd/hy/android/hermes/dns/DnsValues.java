package com.nd.hy.android.hermes.dns;

import java.net.URI;

/**
 * What the DNS cache gives for a URL: the original URI, the resolved address and the URL with the
 * host replaced by that address (sent with the original host in the Host header).
 */
public class DnsValues {
    private final URI uri;

    private final String ip;

    private final String mergeUrl;

    public DnsValues(URI uri, String ip, String mergeUrl) {
        this.uri = uri;
        this.ip = ip;
        this.mergeUrl = mergeUrl;
    }

    /**
     * False when no address is known for the host; the original URL is then used.
     */
    public boolean isValid() {
        return ip != null && mergeUrl != null;
    }

    public URI getUri() {
        return uri;
    }

    public String getIp() {
        return ip;
    }

    public String getMergeUrl() {
        return mergeUrl;
    }
}
