/*
 * Text as a UTF-8 byte body, text/plain unless a type is given (a null type becomes
 * application/unknown); toString decodes the bytes back.
 */
package com.nd.android.smartcan.network.mime;

import java.nio.charset.Charset;

/** UTF-8 text body. */
public class TypedString extends TypedByteArray {
    public TypedString(String string) {
        super("text/plain; charset=UTF-8", string.getBytes(Charset.forName("UTF-8")));
    }

    public TypedString(String string, String mimeType) {
        super(mimeType, string.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String toString() {
        return new String(getBytes(), Charset.forName("UTF-8"));
    }
}
