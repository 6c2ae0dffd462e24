/*
 * Pluggable host lookup; when the result is empty, BaseCollectRequest uses the system DNS instead.
 */
package com.nd.apm.collect;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface HostResolver {
    List<InetAddress> resolve(String host) throws UnknownHostException;
}
