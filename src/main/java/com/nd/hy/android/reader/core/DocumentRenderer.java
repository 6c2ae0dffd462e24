package com.nd.hy.android.reader.core;

/**
 * A renderer of an opened document; the reader drives its pages through the PageController calls.
 */
public interface DocumentRenderer extends PageController {
}
