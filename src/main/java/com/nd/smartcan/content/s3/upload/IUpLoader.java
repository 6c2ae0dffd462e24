package com.nd.smartcan.content.s3.upload;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * S3 object upload with the signed values the content service hands out. Each call takes the
 * signed request as a map: "Url", "Date", "Authorization", "Host".
 */
public interface IUpLoader {
    /** The token parameters: 0 for a single PUT, 1 to start a multipart upload. */
    String getTokenParams(int multipart);

    /** PUTs the whole file; "success" or "failure". */
    String putObject(Map<String, String> headers, File file) throws Exception;

    /** Starts a multipart upload; its upload id. */
    String initiateMultipartUpload(Map<String, String> headers) throws Exception;

    /** PUTs one part; its ETag, or "" when the part failed. */
    String multipartUploadPartByFile(Map<String, String> headers, String uploadId, File part) throws Exception;

    /** Joins the parts (ETags in part order). */
    void completeMultipartUpload(Map<String, String> headers, String uploadId, List<String> etags) throws Exception;
}
