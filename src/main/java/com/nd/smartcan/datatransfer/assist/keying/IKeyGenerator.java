package com.nd.smartcan.datatransfer.assist.keying;

/** Makes the task id of a transfer. */
public interface IKeyGenerator {
    String generate(String remoteUrl, String localPath, boolean isDownload);
}
