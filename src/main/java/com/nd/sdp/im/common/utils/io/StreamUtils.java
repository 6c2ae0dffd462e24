/*
 * Reads a whole stream, or an app raw resource, into one String, decoding UTF-8 unless a charset
 * is given; failures come back as return values instead of exceptions.
 */
package com.nd.sdp.im.common.utils.io;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    public static String getStrFromRawFile(Context context, @RawRes int rawId) {
        // A null context gives null, while a null stream or a read error gives an empty string.
        if (context == null) {
            return null;
        }
        return readStream(context.getResources().openRawResource(rawId));
    }

    public static String readStream(InputStream inStream) {
        return readStream(inStream, "UTF-8");
    }

    public static String readStream(InputStream inputStream, String charsetName) {
        if (inputStream == null) return "";

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, charsetName));
            StringBuilder buffer = new StringBuilder();
            String line = "";
            // readLine drops each line terminator and one \n is appended back, so \r\n endings
            // become \n and a last line without a newline gains one.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            inputStream.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
