/*
 * Walks a DNS message with a single read position: each read checks that enough bytes remain,
 * throws WireParseException if not, and moves the position past what it read; jump sets the
 * position directly.
 */
package com.nd.android.smartcan.network.dns;

import com.nd.android.smartcan.network.exception.WireParseException;

/** Reads a DNS message (big-endian fields) from its bytes. */
public class DnsInput {
    private final byte[] data;
    private int pos;

    public DnsInput(byte[] data) {
        this.data = data;
    }

    public int current() {
        return pos;
    }

    public void jump(int index) throws WireParseException {
        // The index may equal the length, which places the position at the end.
        if (index < 0 || index > data.length) {
            throw new WireParseException("bad offset " + index);
        }
        pos = index;
    }

    private void require(int n) throws WireParseException {
        if (pos + n > data.length) {
            throw new WireParseException("end of input");
        }
    }

    public int readU8() throws WireParseException {
        require(1);
        return data[pos++] & 0xff;
    }

    public int readU16() throws WireParseException {
        require(2);
        int v = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
        pos += 2;
        return v;
    }

    public long readU32() throws WireParseException {
        require(4);
        // Two 16-bit reads joined in a long keep the value unsigned; for example, bytes 00 00 0E
        // 10 give 3600.
        return ((long) readU16() << 16) | readU16();
    }

    public byte[] readBytes(int n) throws WireParseException {
        require(n);
        byte[] out = new byte[n];
        System.arraycopy(data, pos, out, 0, n);
        pos += n;
        return out;
    }

    /** Skips a (possibly compressed) domain name. */
    public void skipName() throws WireParseException {
        // Each label starts with its length byte and 0 ends the name, so 3 w w w 0 skips five
        // bytes. A byte with both top bits set starts a two-byte pointer, which also ends the name
        // here; the pointer is not followed.
        while (true) {
            int len = readU8();
            if (len == 0) {
                return;
            }
            if ((len & 0xc0) == 0xc0) {
                readU8();
                return;
            }
            require(len);
            pos += len;
        }
    }
}
