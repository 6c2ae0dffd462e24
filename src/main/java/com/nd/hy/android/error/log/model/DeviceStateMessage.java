package com.nd.hy.android.error.log.model;

import java.io.Serializable;

/**
 * Device state when the error happened: memory and cpu use in percent, battery level, network,
 * carrier, location ("lat,lng"), resolver DNS and client IP.
 */
public class DeviceStateMessage implements Serializable {
    public int memory;
    public float battery;
    public int cpuTotal;
    public int cpuProcess;
    public String network;
    public String carrier;
    public String location;
    public String dns;
    public String ip;
}
