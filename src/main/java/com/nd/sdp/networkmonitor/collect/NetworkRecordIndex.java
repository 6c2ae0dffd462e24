/*
 * Holds the raw timestamps of one request attempt and turns them into phase durations. Client
 * block runs from request start to DNS start, then come DNS, secure connect, first packet (header
 * start to first arrival) and end (first arrival to header end). A timestamp of 0 means unset, and
 * each duration falls back to zero when its endpoints are missing or out of order, except the
 * endCost branch with no first arrival. getAllElapsed adds all five durations, while toJson leaves
 * out client block.
 */
package com.nd.sdp.networkmonitor.collect;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.apm.ApmLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单次请求各阶段耗时统计
 */
public class NetworkRecordIndex implements Serializable {

    /**
     * isEmpty reads requestStart, which decides whether NetworkRecord.newIndex adds a new entry.
     */
    private long requestStart = 0;
    private long requestEnd = 0;
    private long requestFail = 0;
    /* DNS解析 */
    private long dnsStart = 0;
    private long dnsEnd = 0;
    /* TSSL */
    private long secureConnectStart = 0;
    private long secureConnectEnd = 0;
    /*首包*/
    private long responseHeaderStart = 0;
    private long firstArrival = 0;
    /*尾包*/
    private long responseHeaderEnd = 0;
    /*接口 url*/
    private String url;


    public void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public void setRequestEnd(long requestEnd) {
        this.requestEnd = requestEnd;
    }

    public void setRequestFail(long requestFail) {
        this.requestFail = requestFail;
    }

    public void setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
    }

    public void setDnsEnd(long dnsEnd) {
        this.dnsEnd = dnsEnd;
    }

    public void setSecureConnectStart(long secureConnectStart) {
        this.secureConnectStart = secureConnectStart;
    }

    public void setSecureConnectEnd(long secureConnectEnd) {
        this.secureConnectEnd = secureConnectEnd;
    }

    public void setResponseHeaderStart(long responseHeaderStart) {
        this.responseHeaderStart = responseHeaderStart;
    }

    public void setFirstArrival(long firstArrival) {
        this.firstArrival = firstArrival;
    }

    public void setResponseHeaderEnd(long responseHeaderEnd) {
        this.responseHeaderEnd = responseHeaderEnd;
    }

    /**
     * @return 返回各阶段耗时的总时间
     */
    public long getAllElapsed() {
        // Example: request 1000, DNS 1010 to 1030, no secure connect, header start 1100, first
        // arrival 1150, header end 1200. This gives 10 + 20 + 0 + 50 + 50 = 130.
        return clientBlock() + dnsCost() + tsslCost() + firstCost() + endCost();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dnsCost", dnsCost());
            jsonObject.put("tsslCost", tsslCost());
            jsonObject.put("firstCost", firstCost());
            jsonObject.put("endCost", endCost());

            jsonObject.put("url", url);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    public int dnsCost() {
        // Both ends must be set. For example, dnsStart 0 with dnsEnd 1030 gives 0. The result is
        // cast to int.
        long dns = (dnsEnd > 0 && dnsStart > 0) ? dnsEnd - dnsStart : 0;
        return dns <= 0 ? 0 : (int) dns;
    }

    public int tsslCost() {
        long tssl = (secureConnectEnd > 0 && secureConnectStart > 0) ? secureConnectEnd - secureConnectStart : 0;
        return tssl <= 0 ? 0 : (int) tssl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int firstCost() {
        if (responseHeaderStart <= 0) {
            ApmLogger.logVerbose("firstCost responseHeaderEnd = " + responseHeaderEnd + " , responseHeaderStart = " + responseHeaderStart);
            return 0;
        }
        if (firstArrival <= 0) {
            return 0;
        }
        // Example: header start 1100 and first arrival 1150 give 50. An arrival before the header
        // start gives 0.
        long first = (firstArrival - responseHeaderStart);
        return first > 0 ? (int) first : 0;
    }

    public int endCost() {
        if (responseHeaderEnd <= 0) {
            ApmLogger.logVerbose("endCost requestEnd = " + requestEnd + " , responseHeaderEnd = " + responseHeaderEnd);
            return 0;
        }
        if (firstArrival == 0) {
            // With no first arrival, the whole span from responseHeaderStart to responseHeaderEnd
            // counts as end cost, and this branch is not clamped at zero.
            return (int) (responseHeaderEnd - responseHeaderStart);
        }
        long end = (responseHeaderEnd - firstArrival);
        return end > 0 ? (int) end : 0;
    }


    public int clientBlock() {
        // When DNS never started (dnsStart 0), the difference is not positive, so the result is 0.
        long clientBlock = dnsStart - requestStart;
        if (clientBlock > 0) {
            return (int) clientBlock;
        }
        ApmLogger.logVerbose("clientBlock dnsStart = " + dnsStart + " , requestStart = " + requestStart);
        return 0;
    }

    public boolean isEmpty() {
        return requestStart <= 0;
    }

}
