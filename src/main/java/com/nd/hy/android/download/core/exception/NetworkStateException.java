/*
 * Download failure whose message is the cached network state error text from ExceptionMessages.
 */
package com.nd.hy.android.download.core.exception;

import com.nd.hy.android.download.core.config.ExceptionMessages;

public class NetworkStateException extends DownloadException {
    public NetworkStateException() {
        super(ExceptionMessages.networkStateErrorMessage);
    }
}
