/*
 * Collects named parts in two parallel lists, matched by index, and writes them in order between
 * boundary lines built from a random UUID chosen per instance. The Content-Type from mimeType
 * therefore fits only bodies written by the same instance.
 */
package com.nd.android.smartcan.network.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A multipart/form-data body of named parts. */
public class TypedMultipart implements TypedOutput {
    private final String boundary = UUID.randomUUID().toString();
    private final List<String> names = new ArrayList<String>();
    private final List<TypedOutput> parts = new ArrayList<TypedOutput>();

    public void addPart(String name, TypedOutput body) {
        if (name == null || body == null) {
            throw new NullPointerException("name or body");
        }
        names.add(name);
        parts.add(body);
    }

    public int getPartCount() {
        return parts.size();
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Counts by writing the whole body into memory, so every part, files included, is read in
     * full; an I/O failure gives -1.
     */
    @Override
    public long length() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            return -1;
        }
        return out.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < parts.size(); i++) {
            TypedOutput part = parts.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            // Each part gets a Content-Disposition with its name, a filename only when the part
            // has one, and its own Content-Type, followed by a blank line, its bytes and a CRLF.
            head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
            if (part.fileName() != null) {
                head.append("; filename=\"").append(part.fileName()).append('"');
            }
            head.append("\r\nContent-Type: ").append(part.mimeType()).append("\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            part.writeTo(out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with two dashes; with no parts, only this line is written.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
