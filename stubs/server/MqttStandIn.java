/*
 * Stand-in for the chat service's MQTT broker: a small MQTT 3.1.1 broker on 127.0.0.1 at a free port
 * (connect, subscribe with + and # filters, unsubscribe, publish at QoS 0/1/2 with acks, retained
 * messages, ping, will message on an abrupt close). Messages go out to subscribers at QoS 0. A hook
 * sees every publish, so the stand-in chat server can answer on the broker.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MqttStandIn {

    /** Sees each message published to the broker. */
    public interface Hook {
        void onPublish(MqttStandIn broker, String clientId, String topic, String payload);
    }

    private final ServerSocket socket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> retained = new ConcurrentHashMap<>();
    private final List<Hook> hooks = new CopyOnWriteArrayList<>();

    public MqttStandIn() {
        try {
            socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(this::acceptLoop, "mqtt-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void addHook(Hook hook) {
        hooks.add(hook);
    }

    /** Sends a message to every subscriber of the topic. */
    public void publish(String topic, String payload) {
        deliver(topic, payload.getBytes(StandardCharsets.UTF_8));
    }

    /** Ids of the connected clients. */
    public List<String> clientIds() {
        List<String> ids = new java.util.ArrayList<>();
        for (Client c : clients) {
            ids.add(c.clientId);
        }
        return ids;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Client client = new Client(s);
                Thread t = new Thread(client::run, "mqtt-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void deliver(String topic, byte[] payload) {
        for (Client c : clients) {
            for (String filter : c.filters) {
                if (matches(filter, topic)) {
                    c.sendPublish(topic, payload);
                    break;
                }
            }
        }
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length) {
                return false;
            }
            if (!f[i].equals("+") && !f[i].equals(t[i])) {
                return false;
            }
        }
        return f.length == t.length;
    }

    private final class Client {
        final Socket s;
        final List<String> filters = new CopyOnWriteArrayList<>();
        String clientId = "";
        String willTopic;
        byte[] willMessage;
        boolean clean;

        Client(Socket s) {
            this.s = s;
        }

        void run() {
            try (Socket ignored = s) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    int header = in.read();
                    if (header < 0) {
                        break;
                    }
                    byte[] body = new byte[remainingLength(in)];
                    in.readFully(body);
                    if (!handle(header, body)) {
                        clean = true;
                        break;
                    }
                }
            } catch (IOException e) {
                // an abrupt close
            } finally {
                clients.remove(this);
                if (!clean && willTopic != null) {
                    // The will is sent at QoS 0 and never retained, whatever will QoS and will
                    // retain flags the CONNECT carried; a real broker honours both.
                    deliver(willTopic, willMessage);
                }
            }
        }

        boolean handle(int header, byte[] b) throws IOException {
            int type = header >> 4;
            int[] pos = {0};
            switch (type) {
                case 1: { // CONNECT
                    str(b, pos); // protocol name
                    pos[0]++; // level
                    int flags = b[pos[0]++] & 0xff;
                    pos[0] += 2; // keep alive
                    clientId = str(b, pos);
                    if ((flags & 0x04) != 0) {
                        willTopic = str(b, pos);
                        willMessage = bytes(b, pos);
                    }
                    clients.add(this);
                    // Every CONNECT is accepted: protocol level, user name and password are not
                    // checked. Keep-alive is skipped, so an idle client is never dropped, and no
                    // session state is kept.
                    write(new byte[]{0x20, 0x02, 0x00, 0x00});
                    return true;
                }
                case 3: { // PUBLISH
                    int qos = (header >> 1) & 3;
                    String topic = str(b, pos);
                    int id = 0;
                    if (qos > 0) {
                        id = ((b[pos[0]] & 0xff) << 8) | (b[pos[0] + 1] & 0xff);
                        pos[0] += 2;
                    }
                    byte[] payload = java.util.Arrays.copyOfRange(b, pos[0], b.length);
                    if (qos == 1) {
                        write(new byte[]{0x40, 0x02, (byte) (id >> 8), (byte) id});
                    } else if (qos == 2) {
                        write(new byte[]{0x50, 0x02, (byte) (id >> 8), (byte) id});
                    }
                    if ((header & 1) != 0) {
                        if (payload.length == 0) {
                            retained.remove(topic);
                        } else {
                            retained.put(topic, payload);
                        }
                    }
                    // Each matching client gets one QoS 0 copy, whatever QoS it subscribed with; a
                    // real broker delivers at the lower of the publish and subscription QoS.
                    deliver(topic, payload);
                    String text = new String(payload, StandardCharsets.UTF_8);
                    for (Hook hook : hooks) {
                        hook.onPublish(MqttStandIn.this, clientId, topic, text);
                    }
                    return true;
                }
                case 6: // PUBREL
                    // A QoS 2 message has already been delivered on PUBLISH. A repeated PUBLISH
                    // with the same id is delivered again, whereas a real broker delivers it
                    // exactly once.
                    write(new byte[]{0x70, 0x02, b[0], b[1]});
                    return true;
                case 8: { // SUBSCRIBE
                    int id0 = b[0], id1 = b[1];
                    pos[0] = 2;
                    ByteArrayOutputStream granted = new ByteArrayOutputStream();
                    List<String> added = new java.util.ArrayList<>();
                    while (pos[0] < b.length) {
                        String filter = str(b, pos);
                        int qos = b[pos[0]++] & 3;
                        filters.add(filter);
                        added.add(filter);
                        // The granted QoS is capped at 1, yet sendPublish still delivers at QoS 0.
                        granted.write(Math.min(qos, 1));
                    }
                    byte[] g = granted.toByteArray();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(0x90);
                    out.write(2 + g.length);
                    out.write(id0);
                    out.write(id1);
                    out.write(g);
                    write(out.toByteArray());
                    for (Map.Entry<String, byte[]> r : retained.entrySet()) {
                        for (String filter : added) {
                            if (matches(filter, r.getKey())) {
                                // Retained messages go out through sendPublish without the retain
                                // flag, unlike a real broker, which sets it on messages replayed
                                // at subscribe time.
                                sendPublish(r.getKey(), r.getValue());
                                break;
                            }
                        }
                    }
                    return true;
                }
                case 10: { // UNSUBSCRIBE
                    pos[0] = 2;
                    while (pos[0] < b.length) {
                        filters.remove(str(b, pos));
                    }
                    write(new byte[]{(byte) 0xb0, 0x02, b[0], b[1]});
                    return true;
                }
                case 12: // PINGREQ
                    write(new byte[]{(byte) 0xd0, 0x00});
                    return true;
                case 14: // DISCONNECT
                    return false;
                default:
                    // Unknown packet types are ignored and the connection stays open; a real
                    // broker closes it.
                    return true;
            }
        }

        void sendPublish(String topic, byte[] payload) {
            try {
                byte[] t = topic.getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x30);
                int len = 2 + t.length + payload.length;
                do {
                    int digit = len % 128;
                    len /= 128;
                    out.write(len > 0 ? digit | 0x80 : digit);
                } while (len > 0);
                out.write(t.length >> 8);
                out.write(t.length);
                out.write(t);
                out.write(payload);
                write(out.toByteArray());
            } catch (IOException e) {
                // the client is gone
            }
        }

        synchronized void write(byte[] data) throws IOException {
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
        }
    }

    private static int remainingLength(InputStream in) throws IOException {
        int value = 0, multiplier = 1, b;
        do {
            b = in.read();
            if (b < 0) {
                throw new IOException("closed");
            }
            value += (b & 127) * multiplier;
            multiplier *= 128;
        } while ((b & 128) != 0);
        return value;
    }

    private static String str(byte[] b, int[] pos) {
        return new String(bytes(b, pos), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(byte[] b, int[] pos) {
        int len = ((b[pos[0]] & 0xff) << 8) | (b[pos[0] + 1] & 0xff);
        byte[] out = java.util.Arrays.copyOfRange(b, pos[0] + 2, pos[0] + 2 + len);
        pos[0] += 2 + len;
        return out;
    }
}
