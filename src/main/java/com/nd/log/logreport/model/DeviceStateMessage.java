package com.nd.log.logreport.model;

/**
 * Device state attached to a log report: free memory (MB), battery (%), total and process CPU
 * usage (%), network type, carrier, location ("lat,lng"), DNS servers and local IP.
 */
public class DeviceStateMessage {
    public long memory;
    public float battery;
    public int cpuTotal;
    public int cpuProcess;
    public String network;
    public String carrier;
    public String location;
    public String dns;
    public String ip;
}
