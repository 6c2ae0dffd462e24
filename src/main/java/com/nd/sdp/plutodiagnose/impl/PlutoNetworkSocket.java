/*
 * Measures TCP connect times to port 80 for each resolved address, giving up to three attempts per
 * address and writing one text line per address. exec walks remoteInet and remoteIpList by shared
 * index, execIP runs the attempts for one address, and execSocket times a single connect.
 */
package com.nd.sdp.plutodiagnose.impl;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class PlutoNetworkSocket extends AbsNetworkSocket {

    private static final String ERROR_HOST = "DNS解析失败,主机地址不可达";
    private static final String IOERR = "DNS解析正常,IO异常,TCP建立失败";
    private static final String TIMEOUT = "DNS解析正常,连接超时,TCP建立失败";
    public InetAddress[] remoteInet;
    public List<String> remoteIpList;
    private static final int PORT = 80;
    /**
     * Starts at 6000 ms and grows by 4000 ms after each timeout; as an instance field, the raised
     * value carries into later addresses too.
     */
    private int timeOut = 6000;
    private static final int CONN_TIMES = 3;

    protected PlutoNetworkSocket(InetAddress[] remoteInet, List<String> remoteIpList) {
        this.remoteInet = remoteInet;
        this.remoteIpList = remoteIpList;
    }

    @Override
    public List<String> exec() {
        List<String> result = new ArrayList<>();
        // With either input null the result is empty. remoteIpList needs an entry for every index
        // of remoteInet, as RemoteInfo builds them.
        if (remoteInet != null && remoteIpList != null) {
            for (int i = 0, len = remoteInet.length; i < len; i++) {
                String exec = execIP(remoteInet[i], remoteIpList.get(i));
                result.add(exec);
            }
        }

        return result;
    }

    private String execIP(InetAddress remoteInet, String remoteIp) {
        StringBuilder sb = new StringBuilder();
        // A null address or text yields an empty string for that address.
        if (remoteInet != null && remoteIp != null) {
            InetSocketAddress socketAddress = new InetSocketAddress(remoteInet, PORT);
            sb.append("connect to ").append(remoteIp).append("\n");
            // Results of all attempts, so two failures in a row can be detected
            long[] longs = new long[CONN_TIMES];
            for (int i = 0; i < CONN_TIMES; i ++) {
                // execSocket fills only slot i of its returned array, so the value is read from
                // that slot.
                longs[i] = execSocket(socketAddress, timeOut, i)[i];
                if (longs[i] == -1) {
                    sb.append(i + 1).append("'s timeout=");
                    timeOut += 4000;
                    // Two timeouts in a row end the loop: timeouts at 6000 and then 10000 ms stop
                    // it before a third try, while a timeout followed by an I/O error does not.
                    if(i > 0 && longs[i-1] == -1){
                        break;
                    }
                }else if(longs[i] == -2){
                    sb.append(i + 1).append("'s io exception");
                    if(i > 0 && longs[i-1] == -2){
                        break;
                    }
                } else {
                    sb.append(i + 1).append("'s time=").append(longs[i]).append("ms,  ");
                }
            }
        }

        return sb.toString();
    }

    // Stores the connect time in ms at pos, or -1 on timeout and -2 on an I/O error
    private long[] execSocket(InetSocketAddress socketAddress, int timeOut, int pos) {
        // The slots other than pos stay 0, and the socket is closed in finally whatever the
        // outcome.
        long[] times = new long[CONN_TIMES];
        Socket socket = null;
        try {
            socket = new Socket();
            long begTime = System.currentTimeMillis();
            socket.connect(socketAddress, timeOut);
            long endTime = System.currentTimeMillis();
            times[pos] = endTime - begTime;
        } catch (SocketTimeoutException oe) {
            times[pos] = -1;
            ThrowableExtension.printStackTrace(oe);
        } catch (IOException ie) {
            times[pos] = -2;
            ThrowableExtension.printStackTrace(ie);
        } finally {
            if (socket != null) {
                try {
                    socket.close();

                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return times;
    }

}
