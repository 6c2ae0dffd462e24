/*
 * Logging interface with debug and info levels, each taking a tag and a message.
 */
package com.nd.hy.android.reader.image.widget.photoview.logger;

public interface Logger2 {

    int debug(String tag, String msg);

    int info(String tag, String msg);

}
