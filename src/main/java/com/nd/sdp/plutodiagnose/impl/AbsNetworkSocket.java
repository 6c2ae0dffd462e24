/*
 * Picks a socket-probe implementation by useJni; each getInstance call builds a new one and stores
 * it in the shared static instance. The JNI variant ignores the addresses.
 */
package com.nd.sdp.plutodiagnose.impl;

import java.net.InetAddress;
import java.util.List;

public abstract class AbsNetworkSocket {

    static AbsNetworkSocket instance;

    public static AbsNetworkSocket getInstance(boolean useJni, InetAddress[] remoteInet, List<String> remoteIpList){
        if(useJni){
            instance = new PlutoNetworkJniSocket();
        }else{
            instance = new PlutoNetworkSocket(remoteInet, remoteIpList);
        }

        return instance;
    }

    public abstract List<String> exec();

}
