/*
 * Parses a DNS answer in one pass in the constructor: the 12-byte header, then the questions, then
 * the answer records, keeping IPv4 and IPv6 addresses and the smallest TTL among them. Authority
 * and additional records are never read.
 */
package com.nd.android.smartcan.network.dns;

import com.nd.android.smartcan.network.exception.WireParseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/** A DNS answer: its id, the A records for the domain and the shortest TTL. */
public class ResponsePacket {
    private static final int TYPE_A = 1;
    private static final int TYPE_AAAA = 28;

    private final int reqId;
    private final InetAddress[] addresses;
    private long expireTime;

    public ResponsePacket(DnsInput in, String domain) throws WireParseException {
        reqId = in.readU16();
        int flags = in.readU16();
        // The high flag bit marks a response and the low four bits hold the response code;
        // anything but a response with code 0 is rejected.
        if ((flags & 0x8000) == 0) {
            throw new WireParseException("not a response");
        }
        if ((flags & 0x000f) != 0) {
            throw new WireParseException("rcode " + (flags & 0x000f));
        }
        int questions = in.readU16();
        int answers = in.readU16();
        in.readU16();
        in.readU16();
        // Each question is a name, a type and a class, all skipped.
        for (int i = 0; i < questions; i++) {
            in.skipName();
            in.readU16();
            in.readU16();
        }
        List<InetAddress> list = new ArrayList<InetAddress>();
        long minTtl = Long.MAX_VALUE;
        for (int i = 0; i < answers; i++) {
            in.skipName();
            int type = in.readU16();
            in.readU16();
            long ttl = in.readU32();
            int length = in.readU16();
            byte[] rdata = in.readBytes(length);
            // Other record types, and A or AAAA records of the wrong length, are read past but not
            // kept, so their bytes still advance the input.
            if ((type == TYPE_A && length == 4) || (type == TYPE_AAAA && length == 16)) {
                try {
                    list.add(InetAddress.getByAddress(domain, rdata));
                    minTtl = Math.min(minTtl, ttl);
                } catch (UnknownHostException e) {
                    throw new WireParseException(e.getMessage());
                }
            }
        }
        addresses = list.toArray(new InetAddress[0]);
        // With no address the TTL is 0, which DnsCacheManager.addCache refuses to store.
        expireTime = list.isEmpty() ? 0 : minTtl;
    }

    public int getReqId() {
        return reqId;
    }

    public InetAddress[] getByAddress() {
        return addresses;
    }

    /** Seconds the answer may be kept. */
    public long getExpireTime() {
        return expireTime;
    }
}
