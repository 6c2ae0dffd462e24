package com.nd.smartcan.content.base.authorize;

/** Gets a content-service token for an operation from the business server. */
public interface IGetToken {
    enum TokenType {
        UPLOAD_NORMAL,
        UPLOAD_DIRECT,
        DOWNLOAD_ID,
        DOWNLOAD_PATH,
        QUICK,
        VALID,
        STATUS
    }

    TokenInfo getToken(TokenType type, String path, String dentryId, String params);
}
