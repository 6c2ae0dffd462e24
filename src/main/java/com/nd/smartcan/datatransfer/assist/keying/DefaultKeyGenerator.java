package com.nd.smartcan.datatransfer.assist.keying;

import com.nd.smartcan.commons.util.language.StringUtils;

/** Task id = MD5 of direction, remote URL and local path, so the same transfer gets the same id. */
public class DefaultKeyGenerator implements IKeyGenerator {
    @Override
    public String generate(String remoteUrl, String localPath, boolean isDownload) {
        return StringUtils.getMD5((isDownload ? "down:" : "up:") + remoteUrl + "|" + localPath);
    }
}
