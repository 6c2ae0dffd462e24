/*
 * The reading side of a body: its type, its size and a stream over its bytes.
 */
package com.nd.android.smartcan.network.mime;

import java.io.IOException;
import java.io.InputStream;

/** A response body. */
public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
