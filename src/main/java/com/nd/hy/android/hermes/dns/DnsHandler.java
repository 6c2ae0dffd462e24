package com.nd.hy.android.hermes.dns;

import com.nd.hy.android.hermes.dns.util.DnsLog;
import com.nd.hy.android.hermes.dns.util.IdGenerator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small DNS cache for downloads: resolves a URL's host (A records over UDP from the configured
 * server, or the system resolver when none is set), keeps the address for its TTL and gives the URL
 * with the host replaced by the address.
 */
public final class DnsHandler {
    /**
     * "host:port" of the DNS server, as a system property.
     */
    public static final String SERVER_PROPERTY = "hermes.dns.server";

    private static final long SYSTEM_TTL_SECONDS = 60;

    private static final int TIMEOUT_MS = 3000;

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static final class Entry {
        final String ip;

        final long expireAt;

        Entry(String ip, long expireAt) {
            this.ip = ip;
            this.expireAt = expireAt;
        }
    }

    private DnsHandler() {
    }

    /**
     * The cached (or now resolved) address of the URL's host. Invalid values when the URL has no
     * host name, its host is an address already, or it can't be resolved.
     */
    public static DnsValues fetchDnsCache(String path) {
        URI uri;
        try {
            uri = URI.create(path);
        } catch (IllegalArgumentException e) {
            return new DnsValues(null, null, null);
        }
        String host = uri.getHost();
        if (host == null || isAddress(host)) {
            return new DnsValues(uri, null, null);
        }
        Entry entry = CACHE.get(host);
        if (entry == null || entry.expireAt < System.currentTimeMillis()) {
            try {
                entry = resolve(host);
            } catch (IOException e) {
                DnsLog.debug("resolve %s failed: %s", host, e.getMessage());
                CACHE.remove(host);
                return new DnsValues(uri, null, null);
            }
            CACHE.put(host, entry);
        }
        String mergeUrl = uri.getScheme() + "://"
                + (uri.getRawUserInfo() == null ? "" : uri.getRawUserInfo() + "@")
                + entry.ip
                + (uri.getPort() == -1 ? "" : ":" + uri.getPort())
                + (uri.getRawPath() == null ? "" : uri.getRawPath())
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment());
        return new DnsValues(uri, entry.ip, mergeUrl);
    }

    /**
     * Forgets every cached address.
     */
    public static void clear() {
        CACHE.clear();
    }

    private static Entry resolve(String host) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            String ip = InetAddress.getByName(host).getHostAddress();
            return new Entry(ip, System.currentTimeMillis() + SYSTEM_TTL_SECONDS * 1000);
        }
        int colon = server.lastIndexOf(':');
        InetSocketAddress address = colon < 0 ? new InetSocketAddress(server, 53)
                : new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
        int id = IdGenerator.getInstance().nextId();
        byte[] query = DnsMessage.query(id, host);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.send(new DatagramPacket(query, query.length, address));
            byte[] buffer = new byte[512];
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            List<DnsMessage.Record> records = DnsMessage.parse(buffer, response.getLength(), id);
            if (records.isEmpty()) {
                throw new IOException("No address for " + host);
            }
            DnsMessage.Record record = records.get(0);
            DnsLog.debug("resolved %s to %s, ttl %d", host, record.ip, record.ttl);
            return new Entry(record.ip, System.currentTimeMillis() + record.ttl * 1000);
        } finally {
            socket.close();
        }
    }

    private static boolean isAddress(String host) {
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":") || host.startsWith("[");
    }
}
