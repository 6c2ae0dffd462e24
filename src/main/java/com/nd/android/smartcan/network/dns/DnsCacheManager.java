/*
 * Keeps one process-wide map from host name to resolved addresses and an absolute expiry time; a
 * lookup drops an entry lazily once that time has passed, and the concurrent map lets several
 * threads add and read at once.
 */
package com.nd.android.smartcan.network.dns;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

/** Resolved addresses by host, kept until their TTL runs out. */
public final class DnsCacheManager {

    private static final DnsCacheManager INSTANCE = new DnsCacheManager();

    private static final class Item {
        final InetAddress[] addresses;
        final long expireAt;

        Item(InetAddress[] addresses, long expireAt) {
            this.addresses = addresses;
            this.expireAt = expireAt;
        }
    }

    private final ConcurrentHashMap<String, Item> mCache = new ConcurrentHashMap<String, Item>();

    private DnsCacheManager() {
    }

    public static DnsCacheManager getInstance() {
        return INSTANCE;
    }

    /** @param ttlSeconds how long the answer holds */
    public void addCache(String host, InetAddress[] addresses, long ttlSeconds) {
        // Null or empty input and a TTL of zero or less store nothing; a valid entry replaces any
        // earlier one for the host. For example, a TTL of 60 at time T expires at T + 60000 ms.
        if (host == null || addresses == null || addresses.length == 0 || ttlSeconds <= 0) {
            return;
        }
        mCache.put(host, new Item(addresses, System.currentTimeMillis() + ttlSeconds * 1000L));
    }

    public InetAddress[] getCacheItemByHost(String host) {
        Item item = host == null ? null : mCache.get(host);
        if (item == null) {
            return null;
        }
        if (item.expireAt < System.currentTimeMillis()) {
            mCache.remove(host);
            return null;
        }
        return item.addresses;
    }

    public void clear() {
        mCache.clear();
    }
}
