/*
 * Encodes each field into an internal buffer as it is added, so length and writeTo reflect the
 * fields added so far, and writeTo can run more than once.
 */
package com.nd.android.smartcan.network.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** An application/x-www-form-urlencoded body built field by field. */
public class TypedFormUrlEncoded implements TypedOutput {
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public void addParam(String name, String value) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        // A null value is written as an empty one, giving name=.
        if (value == null) {
            value = "";
        }
        try {
            // The '&' goes before every field but the first, and URLEncoder turns a space into
            // '+', so addParam("a b", "x&y") adds a+b=x%26y.
            if (content.size() > 0) {
                content.write('&');
            }
            content.write(URLEncoder.encode(name, "UTF-8").getBytes("UTF-8"));
            content.write('=');
            content.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Both errors become unchecked ones: UTF-8 is always supported, and the buffer's write
            // declares IOException only because it is inherited from OutputStream.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public long length() {
        return content.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content.toByteArray());
    }
}
