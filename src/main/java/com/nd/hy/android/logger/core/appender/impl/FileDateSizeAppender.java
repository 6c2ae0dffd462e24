package com.nd.hy.android.logger.core.appender.impl;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.appender.Appender;
import com.nd.hy.android.logger.core.appender.stream.CountingOutputStream;
import com.nd.hy.android.logger.core.internal.InternalLogger;
import com.nd.hy.android.logger.core.util.IoUtils2;
import com.nd.hy.android.logger.core.util.LogConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes to a file whose name may hold a date ("%d{yyyyMMdd}"): a new file is started when the
 * date in the name changes or the file grows past maxSize (then with a ".1", ".2"... suffix).
 */
public class FileDateSizeAppender extends Appender {

    protected String fileName;

    protected boolean fileAppend = true;

    protected boolean buffered = false;

    protected int bufferSize = 8 * 1024;

    protected boolean immediateFlush = true;

    protected long maxSize = 1024 * 1024L;

    protected FilePicker filePicker = new FilePicker();

    private OutputStream outStream;

    private String currentFile;

    @Override
    public boolean activateHandler() {
        if (fileName == null) {
            InternalLogger.error("File appender " + getName() + " has no file name.");
            return false;
        }
        try {
            createFile(fileName, fileAppend, buffered, bufferSize);
        } catch (IOException e) {
            InternalLogger.error("File appender create file " + fileName + " failed.", e);
            return false;
        }
        return outStream != null;
    }

    /**
     * Opens the file for the name (dated, and numbered when a full one is there) and makes it the
     * current stream; returns its path.
     */
    public String createFile(String fileName, boolean append, boolean buffered, int bufferSize) throws IOException {
        String base = LogConstants.resolveFileName(fileName);
        String path = base;
        for (int i = 1; new File(path).length() >= maxSize; i++) {
            path = base + "." + i;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream stream = filePicker.openStream(path, append);
        if (buffered) {
            stream = new BufferedOutputStream(stream, bufferSize);
        }
        setOutStream(expandOutStream(path, stream));
        return path;
    }

    /**
     * Wraps the file's stream so that its size is known.
     */
    public OutputStream expandOutStream(String fileName, OutputStream storeOutStream) {
        currentFile = fileName;
        return new CountingOutputStream(storeOutStream, new File(fileName).length());
    }

    @Override
    public void append(LogMessage record, String formattedMessage) throws Exception {
        expandAppend(record, formattedMessage);
        OutputStream stream = getOutStream();
        if (stream == null || formattedMessage == null) {
            return;
        }
        stream.write(formattedMessage.getBytes(StandardCharsets.UTF_8));
        if (immediateFlush) {
            stream.flush();
        }
    }

    /**
     * Rolls over before a message is written when the date in the name changed or the file is
     * full.
     */
    protected void expandAppend(LogMessage msgRecord, String formattedMessage) throws Exception {
        CountingOutputStream stream = (CountingOutputStream) getOutStream();
        boolean dateChanged = currentFile != null
                && !currentFile.startsWith(LogConstants.resolveFileName(fileName));
        if (stream == null || stream.getByteCount() > maxSize || dateChanged) {
            closeStream();
            createFile(fileName, fileAppend, buffered, bufferSize);
        }
    }

    public void closeStream() {
        if (outStream != null) {
            try {
                outStream.flush();
            } catch (IOException ignored) {
            }
            IoUtils2.closeQuietly(outStream);
            outStream = null;
        }
    }

    public OutputStream getOutStream() {
        return outStream;
    }

    public void setOutStream(OutputStream outStream) {
        this.outStream = outStream;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileAppend(boolean fileAppend) {
        this.fileAppend = fileAppend;
    }

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setImmediateFlush(boolean immediateFlush) {
        this.immediateFlush = immediateFlush;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Opens the output stream of a log file.
     */
    public static class FilePicker {
        public OutputStream openStream(String path, boolean append) throws IOException {
            return new FileOutputStream(path, append);
        }
    }
}
