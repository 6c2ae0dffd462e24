package com.nd.smartcan.accountclient.model;

/**
 * Where an organisation node sits: its path of ancestor ids from the organisation down.
 */
public class OrgNodeExtend {

    private final long nodeId;
    private final long orgId;
    private final String path;

    public OrgNodeExtend(long nodeId, long orgId, String path) {
        this.nodeId = nodeId;
        this.orgId = orgId;
        this.path = path;
    }

    public long getNodeId() {
        return nodeId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getPath() {
        return path;
    }
}
