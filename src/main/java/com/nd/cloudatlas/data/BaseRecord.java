/*
 * Describes the device for upload: hardware, memory, battery, screen, network, language, channel
 * and system version, plus the moment from which the description holds. It is a plain bean; toJson
 * writes every field except the local id under its own camel-case name, and getVersion is a second
 * read path for the system version.
 */
package com.nd.cloudatlas.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device record (hardware, system, network), stored in table device.
 */
public class BaseRecord {
    /**
     * Local row id; toJson leaves it out.
     */
    private long id;
    private String brand;
    private String capacity;
    private String carrier;
    private String channelId;
    private String cpu;
    private int cpuCoreNumber;
    private int cpuFrequency;
    /**
     * An int with no range check here; whatever the setter is given is written as is.
     */
    private int curBattery;
    private String lang;
    private String manufacturer;
    private String model;
    private String network;
    /**
     * Memory sizes and capacity are kept as text, so their unit and format depend on whoever fills
     * them.
     */
    private String ram;
    private String remainRam;
    private int screenHeight;
    private int screenWidth;
    private String systemVersion;
    /**
     * validSince is the time value and validSinceFormat its text form; each has its own setter and
     * nothing here keeps the two in step.
     */
    private long validSince;
    private String validSinceFormat;

    /**
     * Numbers start at 0 and strings at null until the setters run.
     */
    public BaseRecord() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public int getCpuCoreNumber() {
        return cpuCoreNumber;
    }

    public void setCpuCoreNumber(int cpuCoreNumber) {
        this.cpuCoreNumber = cpuCoreNumber;
    }

    public int getCpuFrequency() {
        return cpuFrequency;
    }

    public void setCpuFrequency(int cpuFrequency) {
        this.cpuFrequency = cpuFrequency;
    }

    public int getCurBattery() {
        return curBattery;
    }

    public void setCurBattery(int curBattery) {
        this.curBattery = curBattery;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public String getRemainRam() {
        return remainRam;
    }

    public void setRemainRam(String remainRam) {
        this.remainRam = remainRam;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public long getValidSince() {
        return validSince;
    }

    public void setValidSince(long validSince) {
        this.validSince = validSince;
    }

    public String getValidSinceFormat() {
        return validSinceFormat;
    }

    public void setValidSinceFormat(String validSinceFormat) {
        this.validSinceFormat = validSinceFormat;
    }

    /** The system version (os info view of the record). */
    public String getVersion() {
        return systemVersion;
    }

    /**
     * Builds a new object on each call. org.json's put removes the key when the value is null, so
     * unset strings are missing from the output rather than null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("brand", brand);
        json.put("capacity", capacity);
        json.put("carrier", carrier);
        json.put("channelId", channelId);
        json.put("cpu", cpu);
        // Int and long fields are always written, so an unset count or size appears as 0, not as a
        // missing key.
        json.put("cpuCoreNumber", cpuCoreNumber);
        json.put("cpuFrequency", cpuFrequency);
        json.put("curBattery", curBattery);
        json.put("lang", lang);
        json.put("manufacturer", manufacturer);
        json.put("model", model);
        json.put("network", network);
        json.put("ram", ram);
        json.put("remainRam", remainRam);
        json.put("screenHeight", screenHeight);
        json.put("screenWidth", screenWidth);
        json.put("systemVersion", systemVersion);
        json.put("validSince", validSince);
        json.put("validSinceFormat", validSinceFormat);
        return json;
    }

    @Override
    public String toString() {
        // Shows only model and system version, not the full record.
        return "BaseRecord{model=" + model + ", systemVersion=" + systemVersion + "}";
    }

}
