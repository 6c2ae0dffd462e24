package com.nd.android.smartcan.network.mime;

import java.io.IOException;
import java.io.OutputStream;

/** A request body. */
public interface TypedOutput {
    String fileName();

    String mimeType();

    /** Length in bytes, or -1 if unknown. */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
