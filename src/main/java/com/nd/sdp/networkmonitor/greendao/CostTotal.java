/*
 * Accumulates time totals in five integer fields: the add methods grow a field by the given
 * amount, the setters replace it, and isEmpty reports whether any field is positive.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;

@Keep
public class CostTotal {

    /**
     * Every field starts at zero so the add methods can accumulate without a separate reset.
     */
    @JsonProperty("client_block")
    private int client_block = 0; // 客户端阻塞时长

    @JsonProperty("dns")
    private int dns = 0; // 本次dns解析时长

    @JsonProperty("tssl")
    private int tssl = 0; // 连接时长

    @JsonProperty("first")
    private int first = 0; // 请求到第一字节时长

    @JsonProperty("end")
    private int end = 0; // 第一个到最后一个字节时长

    public int getClient_block() {
        return client_block;
    }

    public void setClient_block(int client_block) {
        this.client_block = client_block;
    }

    public int getDns() {
        return dns;
    }

    public void setDns(int dns) {
        this.dns = dns;
    }

    public int getTssl() {
        return tssl;
    }

    public void setTssl(int tssl) {
        this.tssl = tssl;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Adds to the running total rather than replacing it: addDns(12) then addDns(30) leaves dns at
     * 42.
     */
    public void addDns(int dns){
        this.dns += dns;
    }

    public void addTssl(int tssl){
        this.tssl += tssl;
    }

    public void addFirst(int first){
        this.first += first;
    }

    public void addEnd(int end){
        this.end += end;
    }

    public void addBlock(int client_block){
        this.client_block += client_block;
    }

    /**
     * 判断是否为空
     * @return 是否为空
     */
    public boolean isEmpty() {
        // Any positive field makes it non-empty; with all fields still zero, as after
        // construction, it returns true.
        return !(this.client_block > 0 || this.dns > 0 || this.end > 0 || this.first > 0 || this.tssl > 0);
    }
}
