package com.nd.smartcan.content.s3.upload;

/** What an S3 uploader asks the content service for along with its token. */
public interface IUpLoader {
    /** The token parameters: 0 for a single PUT, 1 to start a multipart upload. */
    String getTokenParams(int multipart);
}
