/*
 * Pulls the server_time value out of a JSON object with Jackson's streaming parser and returns it
 * as a Date. The holder class only serves as a scratch slot during one parse. Empty input, a
 * non-object, or a tokenizing or date-parsing failure yields null, and serializing is not
 * supported.
 */
package com.nd.uc.authentication.model;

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

public final class ServerTimeHolder {
    private Date serverTime;

    /**
     * 从JSON对象中解析server_time字段，返回其Date值
     */
    public static final class ServerTimeConverter implements IJsonConverter {

        @Override
        public Object toObject(String json) {
            if (json == null || json.isEmpty()) {
                return null;
            }
            JsonFactory jsonFactory = new JsonFactory();
            try {
                JsonParser jsonParser = jsonFactory.createJsonParser(json);
                // The first token must open an object; arrays or bare values are rejected here.
                if (jsonParser.nextToken() != JsonToken.START_OBJECT) {
                    jsonParser.close();
                    return null;
                }
                ServerTimeHolder serverTimeHolder = new ServerTimeHolder();
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    String stringField = jsonParser.getCurrentName();
                    // Advances from the field name to its value so getText below reads the value
                    // rather than the key.
                    jsonParser.nextToken();

                    if (stringField.equals("server_time")) {
                        // Built per match, so no SimpleDateFormat instance is shared between
                        // calls; the pattern expects milliseconds and a numeric zone offset such
                        // as +0800.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        serverTimeHolder.serverTime = simpleDateFormat.parse(jsonParser.getText());
                    }
                }
                jsonParser.close();
                // Stays null when the object has no server_time key; if the key repeats, the last
                // value wins.
                return serverTimeHolder.serverTime;
            } catch (JsonParseException e) {
                Logger.w("GetServerTimeResult", e.getMessage());
            } catch (IOException e) {
                Logger.w("GetServerTimeResult", e.getMessage());
            } catch (ParseException e) {
                Logger.w("GetServerTimeResult", e.getMessage());
            }
            return null;
        }

        @Override
        public String toJson(Object object) {
            return null;
        }
    }
}
