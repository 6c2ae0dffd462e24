/*
 * Describes how one transfer is done: the processor that does the work, an optional downloader or
 * uploader, an extra object passed through, and request headers. Instances come only through the
 * nested Builder, since the constructor is private and copies each builder field once; any field
 * left unset stays null. createSimpleDownOption is the shortcut that sets just the engine's
 * default down-file processor.
 */
package com.nd.smartcan.datatransfer;

import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;

import java.util.Map;

/** How one transfer is done: its processor, downloader/uploader, extra object and request headers. */
public final class DataProcessOptions {
    private final IDataProcessor dataProcessor;
    private final IFileDownloader fileDownloader;
    private final IFileUpLoader fileUpLoader;
    private final Object extraObject;
    /**
     * The map reference is stored as given by the builder, not copied, so later changes the caller
     * makes to that map show through.
     */
    private final Map<String, Object> requestPropertyHashMap;

    private DataProcessOptions(Builder builder) {
        dataProcessor = builder.dataProcessor;
        fileDownloader = builder.fileDownloader;
        fileUpLoader = builder.fileUpLoader;
        extraObject = builder.extraObject;
        requestPropertyHashMap = builder.requestPropertyHashMap;
    }

    /** A plain download to a file with the engine's default downloader. */
    public static DataProcessOptions createSimpleDownOption() {
        // Only the processor is set; downloader, uploader, extra object and headers all stay null.
        return new Builder().dataProcessor(DefaultConfigurationFactory.getDefaultDownFileProcess()).build();
    }

    public IDataProcessor getIDataProcessor() {
        return dataProcessor;
    }

    public IFileDownloader getIFileDownloader() {
        return fileDownloader;
    }

    public IFileUpLoader getIFileUpLoader() {
        return fileUpLoader;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public Map<String, Object> getRequestPropertyHashMap() {
        return requestPropertyHashMap;
    }

    /**
     * Each setter returns the builder for chaining, and calling one twice keeps the last value.
     * build can be called more than once, each time making a new options object from the current
     * fields.
     */
    public static class Builder {
        private IDataProcessor dataProcessor;
        private IFileDownloader fileDownloader;
        private IFileUpLoader fileUpLoader;
        private Object extraObject;
        private Map<String, Object> requestPropertyHashMap;

        public Builder dataProcessor(IDataProcessor dataProcessor) {
            this.dataProcessor = dataProcessor;
            return this;
        }

        public Builder fileDownloader(IFileDownloader fileDownloader) {
            this.fileDownloader = fileDownloader;
            return this;
        }

        public Builder fileUpLoader(IFileUpLoader fileUpLoader) {
            this.fileUpLoader = fileUpLoader;
            return this;
        }

        public Builder extraObject(Object extraObject) {
            this.extraObject = extraObject;
            return this;
        }

        public Builder requestPropertyHashMap(Map<String, Object> requestPropertyHashMap) {
            this.requestPropertyHashMap = requestPropertyHashMap;
            return this;
        }

        public DataProcessOptions build() {
            return new DataProcessOptions(this);
        }
    }
}
