package com.nd.smartcan.content.s3.upload;

/** S3 token parameters as the small JSON object {"multipart":n}. */
public class UpLoaderImpl implements IUpLoader {
    @Override
    public String getTokenParams(int multipart) {
        return "{\"multipart\":" + multipart + "}";
    }
}
