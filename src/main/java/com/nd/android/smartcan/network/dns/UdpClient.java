/*
 * Sends a query as one datagram to port 53 of the given server and waits up to three seconds for
 * one reply. A missing reply ends in SocketTimeoutException, and the socket is closed either way.
 */
package com.nd.android.smartcan.network.dns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/** Sends one DNS query over UDP (port 53) and returns the answer. */
public class UdpClient {
    private static final int TIMEOUT_MS = 3000;
    private static final int MAX_SIZE = 512;

    public byte[] sendrecv(String serverAddress, byte[] query) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            InetAddress server = InetAddress.getByName(serverAddress);
            socket.send(new DatagramPacket(query, query.length, server, 53));
            // A reply longer than 512 bytes is cut to 512, and the copy keeps only the bytes
            // actually received.
            byte[] buffer = new byte[MAX_SIZE];
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            return Arrays.copyOf(buffer, answer.getLength());
        } finally {
            socket.close();
        }
    }
}
