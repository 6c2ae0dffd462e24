/*
 * Download failure whose message is the cached file size error text from ExceptionMessages.
 */
package com.nd.hy.android.download.core.exception;

import com.nd.hy.android.download.core.config.ExceptionMessages;

public class FileSizeInvalidException extends DownloadException {
    public FileSizeInvalidException() {
        super(ExceptionMessages.fileSizeErrorMessage);
    }
}
