/*
 * Uploads a file to a cloud storage server in 512 KiB pieces, one multipart POST per piece. doNet
 * calls upload, which works out the piece count, copies each piece into a temporary file beside
 * the source with createChunkFile, and posts it with uploadChunk. Every request puts the token,
 * policy and date from the token data in its query string. The form fields of each piece give the
 * total size, the piece count and its zero-based index, and the result of the last post is
 * returned.
 */
package com.nd.apm.cloudstorage;

import android.text.TextUtils;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.NetDao;
import com.torsavio.smartbaseutils.utils.JsonParser2;
import com.nd.apm.cs.bean.CSTokenUploadRequestEntity;
import com.nd.apm.cs.bean.Dentry;
import com.nd.apm.cs.bean.GetTokenEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudStorageUploader extends NetDao<Dentry, CSTokenUploadRequestEntity> {
    /**
     * 512 * 1024 = 524288 bytes; a 1,200,000-byte file gives ceil(1200000 / 524288) = 3 pieces,
     * the last holding 151424 bytes.
     */
    final int chunkSize = 512 * 1024;

    private GetTokenEntity.DataBean tokenData;
    private File file;
    private String fileName;
    private JsonParser2 parser = new JsonParser2();

    public CloudStorageUploader(GetTokenEntity tokenData, File needToUploadFile, String fileName) {
        // Only the data part of the token response is kept, and it is read here, so the token
        // entity must not be null.
        this.tokenData = tokenData.getData();
        this.file = needToUploadFile;
        this.fileName = fileName;
    }

    @Override
    protected String getResourceUri() {
        // Values are appended as they are, without URL encoding, and rename=true is always added.
        StringBuilder builder = new StringBuilder();
        builder.append(tokenData.getServer());
        builder.append("/v0.1/upload");
        builder.append("?");
        builder.append("token=");
        builder.append(tokenData.getToken());
        builder.append("&");
        builder.append("policy=");
        builder.append(tokenData.getPolicy());
        builder.append("&");
        builder.append("date=");
        builder.append(tokenData.getDate_time());
        builder.append("&");
        builder.append("rename=true");
        return builder.toString();
    }

    private Dentry uploadChunk(long contentLength, int chunkCount, int chunk, File chunkFile) throws MarsNetException {
        // chunkSize carries the actual length of this piece's temp file, so it is below 524288 for
        // a short last piece.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/zip"), chunkFile))
                .addFormDataPart("path", tokenData.getPath())
                .addFormDataPart("name", fileName)
                .addFormDataPart("scope", "1")
                .addFormDataPart("size", String.valueOf(contentLength))
                .addFormDataPart("chunks", String.valueOf(chunkCount))
                .addFormDataPart("chunk", String.valueOf(chunk))
                .addFormDataPart("chunkSize", String.valueOf(chunkFile.length()))
                .build();

        // The client is built on first use and then reused for every later piece.
        if (okHttpClient == null) {
            okHttpClient = buildClient().build();
        }

        Request okhttpRequest = new Request.Builder().url(getResourceUri()).post(requestBody).build();
        Response okhttpResponse = null;
        try {
            okhttpResponse = okHttpClient.newCall(okhttpRequest).execute();
            // A successful response body is parsed into the target class; any other status is
            // thrown with its code and message, or a fallback text when the message is empty.
            if (okhttpResponse.isSuccessful()) {
                return parser.fromJson(readFromInputStream(okhttpResponse), getTargetClass());
            } else {
                throw new MarsNetException(
                        okhttpResponse.code(),
                        !TextUtils.isEmpty(okhttpResponse.message()) ? okhttpResponse.message() : "请求失败");
            }
        } catch (IOException err) {
            // Network I/O failures are reported with code 9999, so callers only deal with one
            // exception type.
            throw new MarsNetException(9999, err.getMessage());
        }
    }

    private File createChunkFile(File sourceFile, int chunkSize, int currentPosition) {
        // Every piece is written to the same temp.part in the source's directory, and any existing
        // file there is deleted first. Each piece must therefore be uploaded before the next one
        // is written.
        File tempFile = new File(sourceFile.getParent() + File.separator + "temp.part");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        OutputStream os = null;
        RandomAccessFile raf = null;
        long fileLength = sourceFile.length();
        try {
            raf = new RandomAccessFile(sourceFile, "r");
            // The buffer holds a full piece, or only the bytes left when the piece would run past
            // the end; at position 1048576 of a 1,200,000-byte file that is 151424.
            byte[] buffer = new byte[(currentPosition + chunkSize) > fileLength ? (int) (fileLength - currentPosition) : chunkSize];
            raf.seek(currentPosition);
            int length = raf.read(buffer);
            os = new FileOutputStream(tempFile);
            os.write(buffer, 0, length);
        } catch (IOException e) {
            // Read and write errors are only printed, and the temp file is returned either way.
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                    os = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFile;
    }

    protected Dentry upload(CSTokenUploadRequestEntity entity) throws MarsNetException {
        long fileLength = file.length();
        // For an empty file the count is 0, the loop never runs and null is returned.
        int count = (int) Math.ceil(fileLength / (double) chunkSize);
        int start = 0;
        Dentry result = null;
        for (int i = 0; i < count; i++) {
            start = i * chunkSize;
            File chunkFile = createChunkFile(file, chunkSize, start);
            // A failed piece throws out of the loop, so the later pieces are not sent.
            result = uploadChunk(fileLength, count, i, chunkFile);
        }
        return result;
    }

    @Override
    protected Dentry doNet(CSTokenUploadRequestEntity entity) throws MarsNetException {
        return upload(entity);
    }
}
