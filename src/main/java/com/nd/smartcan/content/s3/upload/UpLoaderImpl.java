/*
 * Sends files to an object store over HttpURLConnection, using presigned request data. Each call
 * opens a connection to the map's "Url", sends the other entries as request headers, performs one
 * request and disconnects in finally. A single upload is one putObject. A multipart upload is
 * initiate, then one part call per file with the ETags collected in order, then complete with that
 * list. The class keeps no state between calls, so the upload id and ETag list are the caller's to
 * carry.
 */
package com.nd.smartcan.content.s3.upload;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** S3 REST calls (PUT object, multipart initiate/part/complete) over HttpURLConnection. */
public class UpLoaderImpl implements IUpLoader {

    /**
     * Timeouts are in milliseconds: 10 s to connect and 60 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * Group 1 is the text between the first UploadId tags of the initiate reply; [^<]+ stops at
     * the closing tag.
     */
    private static final Pattern UPLOAD_ID = Pattern.compile("<UploadId>([^<]+)</UploadId>");

    @Override
    public String getTokenParams(int multipart) {
        // For example, 1 gives {"multipart":1}; the int is inserted as is, with no check that it
        // is 0 or 1.
        return "{\"multipart\":" + multipart + "}";
    }

    @Override
    public String putObject(Map<String, String> headers, File file) throws Exception {
        HttpURLConnection conn = open(headers, "PUT");
        try {
            sendFile(conn, file);
            // Any 2xx status counts as success; other statuses yield "failure" rather than an
            // exception, while I/O errors still throw.
            return isOk(conn.getResponseCode()) ? "success" : "failure";
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public String initiateMultipartUpload(Map<String, String> headers) throws Exception {
        HttpURLConnection conn = open(headers, "POST");
        try {
            // The POST has an empty body: opening and closing the output stream sends the request
            // before the status is read.
            conn.setDoOutput(true);
            conn.getOutputStream().close();
            if (!isOk(conn.getResponseCode())) {
                // Returns null on a non-2xx reply; the next line also returns null when the body
                // has no UploadId element.
                return null;
            }
            Matcher m = UPLOAD_ID.matcher(read(conn.getInputStream()));
            return m.find() ? m.group(1) : null;
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public String multipartUploadPartByFile(Map<String, String> headers, String uploadId, File part) throws Exception {
        HttpURLConnection conn = open(headers, "PUT");
        try {
            sendFile(conn, part);
            // A non-2xx reply, or a reply with no ETag header, gives "", so callers must check
            // each result before adding it to the ETag list.
            if (!isOk(conn.getResponseCode())) {
                return "";
            }
            String etag = conn.getHeaderField("ETag");
            return etag == null ? "" : etag;
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public void completeMultipartUpload(Map<String, String> headers, String uploadId, List<String> etags) throws Exception {
        // Part numbers are 1-based and follow list order: etags [a, b] give PartNumber 1 with a
        // and PartNumber 2 with b.
        StringBuilder xml = new StringBuilder("<CompleteMultipartUpload>");
        for (int i = 0; i < etags.size(); i++) {
            xml.append("<Part><PartNumber>").append(i + 1).append("</PartNumber><ETag>")
                    .append(etags.get(i)).append("</ETag></Part>");
        }
        xml.append("</CompleteMultipartUpload>");
        HttpURLConnection conn = open(headers, "POST");
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/xml");
            OutputStream out = conn.getOutputStream();
            out.write(xml.toString().getBytes("UTF-8"));
            out.close();
            // Unlike the other calls, a failed complete throws an IOException carrying the status
            // code.
            if (!isOk(conn.getResponseCode())) {
                throw new IOException("complete multipart upload failed: " + conn.getResponseCode());
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(Map<String, String> headers, String method) throws IOException {
        // The plain connection passes through UrlConnectionDelegate.openConnection and is cast
        // back to HttpURLConnection.
        HttpURLConnection conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(
                new URL(headers.get("Url")).openConnection());
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod(method);
        // The "Url" and "Host" entries and any null values are not sent; every other entry, such
        // as Date or Authorization, is copied as given.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!"Url".equals(header.getKey()) && !"Host".equals(header.getKey()) && header.getValue() != null) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private static void sendFile(HttpURLConnection conn, File file) throws IOException {
        conn.setDoOutput(true);
        // Fixed-length mode sets Content-Length from file.length() and streams without buffering
        // the whole file, so the file must not change size while it is sent.
        conn.setFixedLengthStreamingMode(file.length());
        OutputStream out = conn.getOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed in finally; closing the output ends the request body.
            in.close();
            out.close();
        }
    }

    private static boolean isOk(int code) {
        return code >= 200 && code < 300;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, and the stream is closed in finally.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
