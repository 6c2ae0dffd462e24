/*
 * Builds and reads DNS packets in the RFC 1035 wire format for one A lookup. query writes the
 * 12-byte header and one question. parse checks a reply's header against that query's id, skips
 * the echoed questions and collects the IPv4 answers with their TTLs. Every multi-byte field goes
 * through readShort and writeShort as a big-endian 16-bit value, and each read is bounded by the
 * given packet length.
 */
package com.nd.hy.android.hermes.dns;

import com.nd.hy.android.hermes.dns.exception.DnsRespException;
import com.nd.hy.android.hermes.dns.exception.WireParseException;
import com.nd.hy.android.hermes.dns.util.ByteEscaper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DNS wire format (RFC 1035) for one A query and its response.
 */
public final class DnsMessage {
    /**
     * Record type and class codes, written into the question and matched when reading answers.
     */
    static final int TYPE_A = 1;
    static final int CLASS_IN = 1;

    /**
     * An IPv4 address of an answer and for how many seconds it may be kept.
     */
    public static final class Record {
        public final String ip;

        public final long ttl;

        Record(String ip, long ttl) {
            this.ip = ip;
            this.ttl = ttl;
        }
    }

    private DnsMessage() {
    }

    /**
     * A recursive query for the A records of the host.
     */
    public static byte[] query(int id, String host) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(64);
        writeShort(out, id);
        // The header order is id, flags, then the question, answer, authority and additional
        // counts.
        writeShort(out, 0x0100); // RD
        writeShort(out, 1); // QDCOUNT
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);
        // Each label is written as a length byte followed by its bytes, and a zero byte then ends
        // the name: a.bc becomes 1 a 2 b c 0.
        for (String label : host.split("\\.")) {
            byte[] bytes = label.getBytes();
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        out.write(0);
        writeShort(out, TYPE_A);
        writeShort(out, CLASS_IN);
        return out.toByteArray();
    }

    /**
     * The A records of a response to the query with that id.
     *
     * @throws WireParseException when the packet is cut short or malformed
     * @throws DnsRespException   when it answers another query or reports an error code
     */
    public static List<Record> parse(byte[] b, int length, int id) throws WireParseException, DnsRespException {
        if (length < 12) {
            throw new WireParseException("DNS packet too short: " + length + " bytes");
        }
        // A reply with a different id belongs to another query.
        if (readShort(b, 0, length) != id) {
            throw new DnsRespException("DNS response id " + readShort(b, 0, length) + " does not match " + id);
        }
        int flags = readShort(b, 2, length);
        // The top flag bit, QR, is set only in responses. The low four bits are the response code,
        // where 0 means no error.
        if ((flags & 0x8000) == 0) {
            throw new WireParseException("DNS packet is not a response");
        }
        int rcode = flags & 0x000F;
        if (rcode != 0) {
            throw new DnsRespException("DNS response code " + rcode);
        }
        int questions = readShort(b, 4, length);
        int answers = readShort(b, 6, length);
        int pos = 12;
        for (int i = 0; i < questions; i++) {
            // Each question is a name followed by a 2-byte type and a 2-byte class.
            pos = skipName(b, pos, length) + 4;
        }
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < answers; i++) {
            pos = skipName(b, pos, length);
            int type = readShort(b, pos, length);
            int clazz = readShort(b, pos + 2, length);
            // The 32-bit TTL is built from two shorts: 0x0001 and 0x0000 give 65536 seconds.
            long ttl = ((long) readShort(b, pos + 4, length) << 16) | readShort(b, pos + 6, length);
            int rdLength = readShort(b, pos + 8, length);
            // Steps past the 10 fixed bytes: type, class, TTL and data length.
            pos += 10;
            if (pos + rdLength > length) {
                throw new WireParseException("DNS record data past the end: " + ByteEscaper.escape(b, length));
            }
            // Other records, such as a CNAME ahead of the address, are stepped over by their data
            // length.
            if (type == TYPE_A && clazz == CLASS_IN && rdLength == 4) {
                // Masking with 0xFF turns a signed byte such as -64 into 192.
                records.add(new Record((b[pos] & 0xFF) + "." + (b[pos + 1] & 0xFF) + "." + (b[pos + 2] & 0xFF)
                        + "." + (b[pos + 3] & 0xFF), ttl));
            }
            pos += rdLength;
        }
        return records;
    }

    /**
     * The position after a (possibly compressed) name.
     */
    private static int skipName(byte[] b, int pos, int length) throws WireParseException {
        while (true) {
            if (pos >= length) {
                throw new WireParseException("DNS name past the end of the packet");
            }
            int len = b[pos] & 0xFF;
            if (len == 0) {
                return pos + 1;
            }
            // The top two bits set mark a 2-byte compression pointer, which ends the name in
            // place. The other two prefixes are rejected.
            if ((len & 0xC0) == 0xC0) {
                return pos + 2;
            }
            if ((len & 0xC0) != 0) {
                throw new WireParseException("Bad DNS label length " + len);
            }
            pos += len + 1;
        }
    }

    private static int readShort(byte[] b, int pos, int length) throws WireParseException {
        // The bound is length, the received byte count, not the array size.
        if (pos + 2 > length) {
            throw new WireParseException("DNS packet cut short at " + pos);
        }
        return ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }
}
