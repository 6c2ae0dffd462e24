/*
 * Tests DnsHandler and DnsMessage against a local UDP DNS server that runs on a daemon thread.
 * startServer gives each test a fresh server and an empty cache and points DnsHandler at that
 * server through a system property; stopServer undoes both. The queries counter and the volatile
 * rcode are shared with the server thread. Tests set rcode to choose a success or an error reply,
 * and read queries to tell real lookups from cache hits. The last test builds raw messages with
 * DnsMessage and feeds them to parse without using the network.
 */
package com.nd.hy.android.hermes.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nd.hy.android.hermes.dns.exception.DnsRespException;
import com.nd.hy.android.hermes.dns.exception.WireParseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DnsHandlerTest {
    private DatagramSocket server;
    /**
     * Counts datagrams the server received; the tests compare it with the number of fetches to
     * spot cached answers.
     */
    private final AtomicInteger queries = new AtomicInteger();
    /**
     * Reply code written into every response: 0 adds the answer record, any other value sends
     * none. It is volatile because the server thread reads what a test sets.
     */
    private volatile int rcode;

    /** A DNS server on 127.0.0.1 that answers every A query with 10.1.2.3 (compressed name, TTL 300). */
    @Before
    public void startServer() throws Exception {
        // Port 0 binds any free port; its number goes into the system property below.
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!server.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    server.receive(p);
                    queries.incrementAndGet();
                    // The 512-byte buffer is reused, so the query is copied out at its received
                    // length.
                    byte[] q = Arrays.copyOf(buf, p.getLength());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The reply starts with the query's two-byte ID so the client can match it to
                    // its request.
                    out.write(q, 0, 2);
                    out.write(0x81);
                    // The second flags byte carries the reply code in its low four bits.
                    out.write(0x80 | rcode);
                    // Header counts: one question, one answer only on success, and no authority or
                    // additional records.
                    out.write(new byte[]{0, 1, 0, (byte) (rcode == 0 ? 1 : 0), 0, 0, 0, 0});
                    // Echoes the question section, which is everything after the 12-byte header.
                    out.write(q, 12, q.length - 12);
                    if (rcode == 0) {
                        out.write(new byte[]{(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 1, 44, 0, 4, 10, 1, 2, 3});
                    }
                    byte[] r = out.toByteArray();
                    server.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                } catch (Exception e) {
                    // receive() throws once stopServer closes the socket, and returning ends the
                    // thread.
                    return;
                }
            }
        });
        // A daemon thread still blocked in receive cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        System.setProperty(DnsHandler.SERVER_PROPERTY, "127.0.0.1:" + server.getLocalPort());
        // Empties the cache so a host resolved by an earlier test is looked up again here.
        DnsHandler.clear();
    }

    @After
    public void stopServer() {
        System.clearProperty(DnsHandler.SERVER_PROPERTY);
        server.close();
        DnsHandler.clear();
    }

    @Test
    public void fetchDnsCacheResolvesOverTheWireAndKeepsTheAddress() {
        DnsValues values = DnsHandler.fetchDnsCache("http://cdn.example.com:8080/files/a.mp4?t=1");

        assertTrue(values.isValid());
        assertEquals("http://10.1.2.3:8080/files/a.mp4?t=1", values.getMergeUrl());
        assertEquals("cdn.example.com", values.getUri().getHost());

        DnsHandler.fetchDnsCache("http://cdn.example.com/other");
        // Same host with another path and no port is answered from the cache, so there is still
        // one query.
        assertEquals(1, queries.get());
    }

    @Test
    public void unresolvableOrLiteralHostsGiveInvalidValues() {
        rcode = 3; // NXDOMAIN
        assertFalse(DnsHandler.fetchDnsCache("http://missing.example.com/x").isValid());
        // A literal IP host is never sent to the server, so the count stays at the single NXDOMAIN
        // lookup.
        assertFalse(DnsHandler.fetchDnsCache("http://192.168.1.5/x").isValid());
        assertEquals(1, queries.get());
    }

    @Test
    public void malformedResponsesAreRejected() throws Exception {
        byte[] query = DnsMessage.query(7, "a.b");
        try {
            // A query has the response bit clear, so parse rejects it as a wire error.
            DnsMessage.parse(query, query.length, 7);
            fail("a query is no response");
        } catch (WireParseException expected) {
        }
        byte[] response = query.clone();
        // This flags byte sets the response bit, so parse moves on to the ID check, where 8 does
        // not match the message's 7.
        response[2] = (byte) 0x81;
        try {
            DnsMessage.parse(response, response.length, 8);
            fail("id mismatch");
        } catch (DnsRespException expected) {
        }
        response[7] = 1; // one answer that is not there
        try {
            // With the matching ID, parse tries to read the announced answer past the end of the
            // buffer.
            DnsMessage.parse(response, response.length, 7);
            fail("cut short");
        } catch (WireParseException expected) {
        }
    }
}
