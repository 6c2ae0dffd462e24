/*
 * Joins a server base and a dentry id into server/v0.1/download/actions/direct?dentryId=id,
 * without encoding.
 */
package com.nd.apm.cloudstorage;

public class DownloadUrlBuilder {
    public static String buildDownloadUrl(String server, String dentryId) {
        StringBuilder builder = new StringBuilder();
        builder.append(server);
        builder.append("/v0.1/download/actions/direct?dentryId=");
        builder.append(dentryId);
        return builder.toString();
    }
}
