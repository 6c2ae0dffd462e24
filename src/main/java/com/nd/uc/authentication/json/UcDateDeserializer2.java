/*
 * Jackson deserializer that parses a JSON value's text into a Date using the shared
 * DateFormats.dateFormat. This is the same format the account table uses for token times. Text
 * that does not parse is logged as a warning and yields null instead of an exception.
 */
package com.nd.uc.authentication.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.uc.authentication.DateFormats;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

public class UcDateDeserializer2 extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        return parseDate(jp, ctxt);
    }

    public Date parseDate(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        String text = jp.getText();
        try {
            // A ParseException is caught here, so a malformed date leaves the field null rather
            // than failing the whole object.
            return DateFormats.dateFormat.parse(text);
        } catch (ParseException e) {
            Logger.w("UcDateDeserializer", "deserialize:" + e.getMessage());
        }
        return null;
    }
}
