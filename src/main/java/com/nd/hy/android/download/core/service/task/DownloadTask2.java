/*
 * Downloads one resource over HTTP into a temporary file next to its local path and renames it
 * into place once the byte count checks out. download() retries downloadFile() on socket errors.
 * downloadFile() picks the local path, skips files already present, resumes from the temporary
 * file with a Range request, reconciles the reported size with the resource and its parent task,
 * and streams the body through copyStream(). Every request goes through openConnection(), which
 * can rewrite the URL from the DNS cache and retries failed status checks from checkResponse().
 * setEncryption() must be called before download() for the finished file to be encoded.
 */
package com.nd.hy.android.download.core.service.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.activeandroid.util.IOUtils;
import com.nd.hy.android.commons.util.agent.UserAgent;
import com.nd.hy.android.commons.util.code.Md52;
import com.nd.hy.android.download.core.utils.StorageUtils2;
import com.nd.hy.android.download.core.config.DownloadConstants;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.exception.FileSizeInvalidException;
import com.nd.hy.android.download.core.service.settings.SettingsStore;
import com.nd.hy.android.download.core.service.task.base.ResourceJob;
import com.nd.hy.android.download.core.service.task.base.TaskController;
import com.nd.hy.android.hermes.dns.DnsHandler;
import com.nd.hy.android.hermes.dns.DnsValues;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.nd.up91.security.FileCrypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单资源下载，提供了重试、断点续传、解析HTTP错误码等功能
 */
public class DownloadTask2 extends ResourceJob {

    /**
     * Captures the quoted filename in a Content-Disposition value such as attachment;
     * filename="a.zip"; an unquoted filename does not match and resolveLocalPath() falls through
     * to the next source.
     */
    protected final static Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
    protected static final String TAG = "b";
    /**
     * Shared by all instances, filled lazily by the first openConnection() call and then reused
     * for every request.
     */
    protected static String userAgent;
    /**
     * Read once from SettingsStore in the constructor, so changing the setting later does not
     * affect a task already created.
     */
    protected boolean useDnsCache = false;
    protected boolean encrypted;
    protected String password;

    public DownloadTask2(Context context, DownloadResource resource, TaskController controller) {

        super(context, resource, controller);
        SettingsStore settingsStore = new SettingsStore(context);
        useDnsCache = settingsStore.isAnalyzeDns();
    }

    /**
     * downloadFile() uses encrypted both to decide whether an existing file counts as finished and
     * to encode the file after the rename, so this must be set before download() runs.
     */
    public void setEncryption(boolean encrypted, String password) {

        this.encrypted = encrypted;
        this.password = password;
    }

    /**
     * 查询资源大小
     *
     * @return 返回资源大小，单位byte，值为-2，表示服务器无法得到文件大小
     */
    @Override
    public long getFileSize2() throws Exception {

        // A full request is opened only to read headers, then disconnected without reading the
        // body.
        HttpURLConnection connection = openConnection(this.resource.getUri());

        long contentLength = connection.getContentLength();
        String contentType = connection.getHeaderField("Content-Type");
        String transferEncoding = connection.getHeaderField("Transfer-Encoding");
        connection.disconnect();

        // Without Transfer-Encoding a positive Content-Length is required; a chunked response
        // reports -2, meaning size unknown; any other encoding is rejected.
        if (TextUtils.isEmpty(transferEncoding)) {
            if (contentLength <= 0) {
                throw new FileSizeInvalidException();
            }
        } else if (transferEncoding.equals("chunked")) {
            contentLength = -2;
        } else {
            throw new FileSizeInvalidException();
        }
        // The content type is only set on the resource object; this method does not save it.
        this.resource.setContentType(contentType);
        return contentLength;
    }

    @Override
    public void download() throws IOException, NetworkErrorException, DownloadException {

        // Each SocketException costs one retry after a one-second pause; starting from 31, the
        // 32nd failing attempt drives the count to -1 and rethrows. downloadFile() returns true or
        // throws, so the loop ends at the first attempt without a SocketException, and other
        // exceptions, such as the DownloadException for read timeouts, pass straight out.
        int retryCount = 31;
        while (retryCount >= 0) {
            try {
                if (downloadFile()) {
                    break;
                }
            } catch (SocketException e) {
                e.printStackTrace();
                retryCount--;
                if (retryCount < 0) {
                    Log.d(TAG, "retry too many times, throw error");
                    throw e;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    Log.d(TAG, "retry downloadFile");
                }
            }
        }
    }

    private boolean downloadFile() throws IOException, DownloadException, NetworkErrorException {

        Log.d(TAG, "begin download, resource " + this.resource.getResId());

        // Status is saved as downloading before any network call, so an interrupted attempt leaves
        // the resource marked as downloading.
        this.resource.setStatus(DownloadStatus.STATUS_DOWNLOADING);
        this.resource.save();

        // resolveLocalPath() issues its own request to read the naming headers, and only runs when
        // no path is stored yet.
        if (TextUtils.isEmpty(this.resource.getLocalPath())) {
            String localPath = resolveLocalPath(this.resource);
            this.resource.setLocalPath(localPath);
            this.resource.save();
        }

        HttpURLConnection connection;
        File file = new File(this.resource.getLocalPath());
        File tmpFile = new File(this.resource.getLocalPath() + ".download");
        long offset = 0;

        // 如果本地文件已存在并且文件大小相等，不下载
        if (file.exists()) {
            // A plain file counts as finished when its length equals the recorded size; an
            // encrypted file's length need not match, so the database record of a completed
            // resource at the same path decides instead.
            if ((!this.encrypted && this.resource.getFileSize() == file.length())
                    || (this.encrypted && TaskDao.hasCompletedResourceAtPath(this.resource.getResId(),
                    this.resource.getLocalPath()))) {
                Log.i(TAG, this.resource.getUri() + " already exists, don't download again");

                this.resource.setProgress(100);
                this.resource.setStatus(DownloadStatus.STATUS_COMPLETED);
                this.resource.save();
                return true;
            }

            String localPath = this.resource.getLocalPath();
            // The existing file is not this resource's finished copy, so the target is renamed by
            // stripping the DownloadConstants.tag directory prefix and prepending the resource id:
            // with id 7, <tag>/a.mp4 becomes <tag>/7_a.mp4. The substring assumes the path starts
            // with that prefix.
            String filename = localPath.substring((DownloadConstants.tag + File.separator).length(), localPath.length());
            //新的路径: resource.getResId()_name
            String newLocalPath = DownloadConstants.tag + File.separator + this.resource.getResId() + "_" + filename;
            this.resource.setLocalPath(newLocalPath);
            this.resource.save();
            file = new File(newLocalPath);
            tmpFile = new File(newLocalPath + ".download");

            connection = openConnection(this.resource.getUri());
        } else if (tmpFile.exists()) { // 断点续传
            // The temporary file's length is the next byte wanted, sent as an open-ended Range
            // such as bytes=4096-.
            offset = tmpFile.length();
            connection = openConnection(this.resource.getUri(), new Pair<String, String>("Range", "bytes=" + offset + "-"));
            // 错误码416，表示断点无效，直接重传
            if (connection.getResponseCode() == 416) {
                Log.d(TAG, "broken-point is invalid, status code return 416");
                tmpFile.delete();
                connection.disconnect();

                connection = openConnection(this.resource.getUri());
                offset = 0;
            }
        } else {
            connection = openConnection(this.resource.getUri());
        }

        // A server that ignores Range answers without Content-Range and sends the whole body,
        // which would corrupt the partial file if appended, so the partial file is discarded and
        // writing starts at zero.
        if (tmpFile.exists() && connection.getHeaderField("Content-Range") == null) {
            Log.w(TAG, connection.getURL().toString() + " don't support broken-point continuingly-transferring");
            tmpFile.delete();
            offset = 0;
        }

        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers.containsKey("Content-Length")) {
            long fileSize;
            //status code = 200
            if (connection.getHeaderField("Content-Range") == null) {
                // For a 200 the header is the full size; for a 206 it covers only the remainder,
                // so the offset is added: offset 400 with Content-Length 600 gives 1000.
                fileSize = headerContentLength(connection);
            } else { //status code = 206
                fileSize = offset + headerContentLength(connection);
            }

            if (fileSize != this.resource.getFileSize()) {
                // -1 means headerContentLength() could not read a number from the header.
                if (fileSize == -1) {
                    throw new FileSizeInvalidException();
                } else {
                    Log.d(TAG, "file size is invalid, new content length is " + fileSize);

                    //任务文件大小为-2时表示无法得到，不再更新
                    long taskFileSize = this.controller.getTask().getFileSize();
                    // The task total shifts by the difference: a 5000-byte task whose resource was
                    // recorded as 1000 and now reports 1200 becomes 5200. A task size of -2 stays
                    // unknown.
                    if (taskFileSize != -2) {
                        this.controller.getTask().setFileSize(taskFileSize + (fileSize - this.resource.getFileSize()));
                    }

                    this.resource.setFileSize(fileSize);

                    this.resource.save();
                    this.controller.getTask().save();

                    // Partial bytes were counted against the old length, so they are dropped and
                    // the resource is fetched again from the start.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                        connection.disconnect();
                        connection = openConnection(this.resource.getUri());
                        offset = 0;
                    }
                }
            }
        }

        // Only the bytes still to fetch are compared with free storage; an unknown size of -2
        // makes the difference negative, so the check passes.
        if ((this.resource.getFileSize() - offset) > StorageUtils2.getAvailableStorageSize()) {
            throw new DownloadException(ExceptionMessages.storageNotEnoughMessage);
        }

        RandomAccessFile accessFile;
        try {
            // 断点续传时需要使用RandomAccessFile实现文件的追加写入
            if (this.controller.getTask().getFileSize() == -2) { //如果无法得到文件大小，通知进度没有意义
                accessFile = new RandomAccessFile(tmpFile, "rw");
            } else {
                accessFile = new ProgressFile(this.resource, offset, tmpFile);
            }
        } catch (FileNotFoundException e) {
            // Opening in rw mode fails when the parent directory is missing; mkdir() creates only
            // the single DownloadConstants.tag directory, and the open is then tried once more.
            File localPathDir = new File(DownloadConstants.tag);
            if ((!localPathDir.exists() || !localPathDir.isDirectory()) && !localPathDir.mkdir()) {
                Log.e(TAG, "Unable to create directory: " + localPathDir.getAbsolutePath());
                throw e;
            }
            if (this.controller.getTask().getFileSize() == -2) {
                accessFile = new RandomAccessFile(tmpFile, "rw");
            } else {
                accessFile = new ProgressFile(this.resource, offset, tmpFile);
            }
        }

        // 下载文件
        long copiedSize = copyStream(connection, accessFile);

        // 下载结束后再次检测是否已取消
        this.controller.checkCancelled();

        // An unknown size (-2) is replaced by the copied byte count; a known positive size must
        // equal offset plus copied bytes, e.g. 400 resumed plus 600 read for 1000, otherwise the
        // partial file is deleted and the attempt fails.
        if (this.resource.getFileSize() == -2) {
            this.resource.setFileSize(copiedSize);
        } else if (this.resource.getFileSize() > 0) {
            // 验证文件大小，当传输的编码不是chunked时，使用内容的大小是否正确来判断完整性
            long currentSize = offset + copiedSize;
            if (currentSize != this.resource.getFileSize()) {
                Log.e(TAG, "Download incomplete: " + currentSize + " != " + this.resource.getFileSize());
                tmpFile.delete();
                throw new DownloadException(ExceptionMessages.fileIncompleteMessage);
            }

        }

        // The temporary file takes the final name only after the size check, so a file at the
        // local path stands for a complete download.
        tmpFile.renameTo(file);

        encryptFile();

        this.resource.setStatus(DownloadStatus.STATUS_COMPLETED);
        this.resource.save();

        Log.d(TAG, "resource#" + this.resource.getResId() + " is completed");
        Log.d(TAG, "end download, resource " + this.resource.getResId());
        return true;
    }

    /**
     * Encodes the finished file in place at the local path with FileCrypt; a null or empty
     * password is passed on as an empty string.
     */
    protected void encryptFile() {

        if (this.encrypted) {
            String password = this.password;
            if (TextUtils.isEmpty(password)) {
                password = "";
            }
            FileCrypt.encode(this.resource.getLocalPath(), password);
        }
    }

    /**
     * 复制输入流
     */
    private long copyStream(HttpURLConnection connection, RandomAccessFile accessFile)
            throws NetworkErrorException, IOException, DownloadException {

        InputStream ins = null;
        BufferedInputStream bufferedInput = null;

        // downloadFile() assigns accessFile on every path or throws, so this -1 return is not
        // reached from there.
        if (accessFile == null) {
            return -1;
        }

        byte[] buffer = new byte[8192];
        int bytesRead = -1;
        long readSize = 0;

        // Seeking to the current end of the file makes writes append after the bytes already in
        // the temporary file, which is how a resumed download continues.
        try {
            ins = connection.getInputStream();
            bufferedInput = new BufferedInputStream(ins, 8192);

            // 将输出流定位到文件尾
            accessFile.seek(accessFile.length());

            long timeMark = System.currentTimeMillis();
            long speedCount = 0;
            // Cancellation is checked before and after each blocking read, so a cancel stops the
            // copy within one 8192-byte block, and the finally block still disconnects and closes
            // the streams.
            while (true) {
                //检测取消
                this.controller.checkCancelled();

                //读取数据
                bytesRead = bufferedInput.read(buffer, 0, 8192);
                if (bytesRead == -1) {
                    break;
                }

                //检测取消
                this.controller.checkCancelled();

                //写入的大小
                readSize += bytesRead;

                //写入文件（实际写入到暂存文件）
                speedCount += bytesRead;
                accessFile.write(buffer, 0, bytesRead);

                //检测更新速度
                long dt = System.currentTimeMillis() - timeMark;
                // About once a second the bytes counted since the last mark become bytes per
                // second: 300000 bytes over 1500 ms publishes 200000. Adding dt moves the mark to
                // the current time.
                if (dt >= 1000) {
                    long currentSpeed = (long) (speedCount * 1000.0F / dt);
                    this.controller.publishSize(currentSpeed);
                    timeMark += dt;
                    //复位检测速度状态变量
                    speedCount = 0;
                }
            }
            return readSize;
        } catch (SocketTimeoutException e) {
            throw new DownloadException(ExceptionMessages.networkErrorMessage);
        } finally {
            connection.disconnect();
            IOUtils.closeQuietly(accessFile);
            IOUtils.closeQuietly(bufferedInput);
            IOUtils.closeQuietly(ins);
        }
    }

    /**
     * 打开HTTP连接，设置必要的HTTP头信息
     */
    protected HttpURLConnection openConnection(String path, Pair<String, String>... headers) throws DownloadException, IOException {

        DnsValues dnsValues = null;
        URL url;
        // With the DNS cache on and a valid entry, the request goes to the cache's merged URL and
        // the original host is sent as the Host header; otherwise the path is used as given.
        if (this.useDnsCache) {
            dnsValues = DnsHandler.fetchDnsCache(path);
            if (dnsValues.isValid()) {
                url = new URL(dnsValues.getMergeUrl());
            } else {
                url = new URL(path);
            }
        } else {
            url = new URL(path);
        }
        DownloadException exception = null;
        HttpURLConnection conn;

        // 重试
        int retryCount = 0;
        conn = null;
        // Up to three attempts: only a DownloadException from checkResponse() leads to a
        // one-second pause and another try, and the last one is rethrown after the third failure.
        // An IOException from opening the connection leaves at once.
        while (retryCount < 3) {
            this.controller.checkCancelled();
            if (retryCount != 0) {
                Log.e(TAG, "request is ready to retry due to error : " + exception.getMessage());
            }
            retryCount++;
            try {
                // The connection is wrapped by UrlConnectionDelegate first, and all headers below
                // are set on the wrapped object.
                conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(url.openConnection());

                // 连接超时
                conn.setConnectTimeout(20000);
                //读取网络数据超时
                conn.setReadTimeout(20000);
                //设置自动跳转
                conn.setInstanceFollowRedirects(true);
                // 设置UA
                if (userAgent == null) {
                    userAgent = UserAgent.getUserAgent(this.context);
                }
                conn.setRequestProperty("User-Agent", userAgent);
                if (this.useDnsCache && dnsValues.isValid()) {
                    conn.setRequestProperty("Host", dnsValues.getUri().getHost());
                }
                // identity asks the server not to compress the body, so Content-Length matches the
                // bytes written to disk and the size checks in downloadFile() hold.
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Extra headers such as Range are applied last, after the defaults above.
                if (headers != null) {
                    for (Pair<String, String> header : headers) {
                        conn.setRequestProperty(header.first, header.second);
                    }
                }

                // Reading the status sends the request, so the returned connection already carries
                // the response headers.
                checkResponse(conn);
                return conn;
            } catch (DownloadException e) {
                exception = e;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        throw exception;
    }

    /**
     * 根据http返回的状态解析错误
     */
    protected void checkResponse(HttpURLConnection connection) throws DownloadException {

        try {
            int responseCode = connection.getResponseCode();
            String message = connection.getResponseMessage();

            Log.d(TAG, connection.getURL().toString() + " response code = " + connection.getResponseCode());

            // 5xx and every 4xx except 416 fail; 3xx and other unexpected codes are only logged
            // and the connection is still returned.
            if (responseCode / 100 == 5) {
                throw new DownloadException(ExceptionMessages.serverErrorMessage);
            } else if (responseCode / 100 == 4 && responseCode != 416) {
                throw new DownloadException(ExceptionMessages.resourceUnreachableMessage);
            } else if (responseCode == 301 || responseCode == 302 || responseCode == 303) {
                Log.d(TAG, "request has redirected");
            } else if (responseCode != 206 && responseCode != 200) {
                Log.w(TAG, "unknown status code " + responseCode + ", message = " + message);
            }
        } catch (IOException e) {
            // I/O errors while reading the status are reported as network errors, which
            // openConnection() retries.
            throw new DownloadException(ExceptionMessages.networkErrorMessage);
        }
    }

    /**
     * 解析资源的本地存储路径
     */
    protected String resolveLocalPath(DownloadResource resource)
            throws IOException, DownloadException {
        // An existing local path is returned untouched; only an empty one triggers a request.
        String localPath = resource.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            HttpURLConnection conn = openConnection(resource.getUri());

            // 解析文件，文件名获取优先级
            // 1. Content-Disposition:attachment; filename="fname.ext"
            // 2. Content-Location:../fname.ext
            // 3. uri中的尾部文件名
            String filename = null;

            String contentDisposition = conn.getHeaderField("Content-Disposition");
            String contentLocation = conn.getHeaderField("Content-Location");

            // Sources are tried in order: the Content-Disposition filename, the last segment of
            // Content-Location, Md52.hash of the decoded uri, then defaultFileName_ followed by
            // the resource id. Each later step runs only if the earlier ones left filename empty.
            if (TextUtils.isEmpty(filename)) {
                if (contentDisposition != null) {
                    Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
                    if (m.find()) {
                        Log.d(TAG, "get filename from content-disposition");
                        filename = baseName(m.group(1));
                    }
                }
            }

            if (TextUtils.isEmpty(filename)) {
                if (contentLocation != null) {
                    String location = Uri.decode(contentLocation);
                    // A location ending in / or containing ? yields no usable name and is skipped;
                    // index is positive only when the location contains a slash.
                    if (location != null && !location.endsWith("/") && location.indexOf("?") < 0) { // 文件名合法性验证
                        Log.d(TAG, "get filename from content-location");
                        int index = location.lastIndexOf('/') + 1;
                        if (index > 0) {
                            filename = baseName(location.substring(index));
                        } else {
                            filename = baseName(location);
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(filename)) {
                String decodedUri = Uri.decode(resource.getUri());
                // The same checks gate the uri step, so a uri with a query string falls through to
                // the default name.
                if (decodedUri != null && !decodedUri.endsWith("/") && decodedUri.indexOf('?') < 0) { // 文件名合法性验证
                    Log.d(TAG, "get filename from uri");
                    filename = Md52.hash(decodedUri);
                }
            }

            if (TextUtils.isEmpty(filename)) {
                Log.d(TAG, "set local path to default filename");
                filename = "defaultFileName_" + resource.getId();
            }

            // Every chosen name is placed directly in the DownloadConstants.tag directory.
            localPath = DownloadConstants.tag + File.separator + filename;
            Log.i(TAG, resource.getUri() + " will be saved to " + localPath);
        }
        return localPath;
    }

    private static long headerContentLength(HttpURLConnection connection) {

        String value = connection.getHeaderField("Content-Length");
        try {
            // A missing or non-numeric Content-Length gives -1, which downloadFile() treats as an
            // invalid size.
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 取文件名中最后一级名称，去掉目录部分
     */
    private static String baseName(String name) {

        if (name == null) {
            return null;
        }
        // Both separators are handled, and a name with neither gives index -1 so the whole string
        // is kept: a/b\c.txt yields c.txt.
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(index + 1);
        // Names pointing at the directory itself or its parent are rejected, so resolveLocalPath()
        // moves on to the next source.
        if (".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /**
     * Writes the temporary file while turning each write into resource and task progress.
     */
    private final class ProgressFile extends RandomAccessFile {

        private DownloadResource resource = null;
        /**
         * Sum of the sizes of the task's resources that were already completed when this file was
         * opened.
         */
        private long completedBytes = 0; // 已完成的文件总大小
        private long startOffset = 0;
        private long writedBytes = 0;

        public ProgressFile(DownloadResource resource, long offset, File file)
                throws FileNotFoundException {

            super(file, "rw");
            this.resource = resource;
            for (DownloadResource r : controller.getTask().getResources()) {
                if (r.getStatus() == DownloadStatus.STATUS_COMPLETED) {
                    this.completedBytes += r.getFileSize();
                }
            }
            this.startOffset = offset;
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {

            super.write(buffer, offset, count);

            writedBytes += count;
            // Task progress counts completed resources, the resumed offset and bytes written now:
            // task 10000, completed 4000, offset 1000, written 1000 gives 60. The resource's own
            // percentage uses only its size, so 2000 of 3000 gives 66; it is saved on every write,
            // once per copyStream() block.
            int progress = (int) (((writedBytes + startOffset + completedBytes) * 100) / controller.getTask().getFileSize());
            this.resource.setProgress((int) (((writedBytes + startOffset) * 100) / resource.getFileSize()));
            this.resource.save();
            // Progress is published only when it rises above the task's stored value, so repeated
            // percentages are not sent again.
            if (controller.getTask().getProgress() < progress) {
                controller.publishProgress(progress);
            }
        }
    }
}
