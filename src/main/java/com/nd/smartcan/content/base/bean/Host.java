/*
 * Holds the two host lists that CsBaseManager loads once and copies out when asked for session or
 * plain download hosts.
 */
package com.nd.smartcan.content.base.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** The download hosts of the content service: for plain downloads and for session downloads. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Host {
    /**
     * Either list stays null when its key is missing from the reply. getDownloadHost then returns
     * an empty list.
     */
    @JsonProperty("hosts")
    private List<String> hosts;

    @JsonProperty("session_hosts")
    private List<String> sessionHosts;

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<String> getSessionHosts() {
        return sessionHosts;
    }

    public void setSessionHosts(List<String> sessionHosts) {
        this.sessionHosts = sessionHosts;
    }
}
