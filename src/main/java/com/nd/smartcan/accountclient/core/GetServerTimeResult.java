/*
 * Holds the server time and supplies a JSON converter that parses it from a response object. The
 * converter scans top-level fields, parses the "server_time" string with a fixed pattern, and
 * hands back that Date itself rather than the wrapper; empty input, non-object JSON or any parse
 * failure yields null.
 */
package com.nd.smartcan.accountclient.core;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.IJsonConverter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取服务器时间结果
 *
 */
public final class GetServerTimeResult {
    public static final class GetServerTimeConverter implements IJsonConverter {
        @Override
        public String toJson(final Object obj) {
            // Serialization is not supported; it always returns null.
            return null;
        }

        @Override
        public Object toObject(final String strJson) {
            if (null == strJson || strJson.isEmpty()) {
                return null;
            }

            JsonFactory jsonFactory = new JsonFactory();
            try {
                JsonParser parser = jsonFactory.createJsonParser(strJson);
                // The body must start with a JSON object; anything else gives null.
                if (parser.nextToken() != JsonToken.START_OBJECT) {
                    parser.close();
                    return null;
                }

                GetServerTimeResult result = new GetServerTimeResult();
                String collNaming = "";
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    collNaming = parser.getCurrentName();
                    // Advances to the field's value so getText() reads it; fields other than
                    // server_time are passed over.
                    parser.nextToken();
                    if (collNaming.equals("server_time")) {
                        // Expects yyyy-MM-dd'T'HH:mm:ss.SSS followed by a numeric offset such as
                        // +0800; without a server_time field the result stays null.
                        SimpleDateFormat samp = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        result.serverTime = samp.parse(parser.getText());
                    }
                }

                parser.close();
                // Returns the Date, not the GetServerTimeResult, so the converted object is a Date
                // or null.
                return result.serverTime;
            } catch (JsonParseException e) {
                Logger.w(TAG, e.getMessage());
            } catch (IOException e) {
                Logger.w(TAG, e.getMessage());
            } catch (ParseException e) {
                Logger.w(TAG, e.getMessage());
            }

            return null;
        }
    }

    /** 日志标签 */
    private static final String TAG = "GetServerTimeResult";

    /** 服务器时间 */
    private Date serverTime;

    /**
     * 得到服务器时间
     * 
     * @return 服务器时间
     */
    public Date getServerTime() {
        return serverTime;
    }
}
