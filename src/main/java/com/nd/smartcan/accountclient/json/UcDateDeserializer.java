/*
 * Jackson deserializer that turns a JSON text value into a Date using the shared UC time format. A
 * string that fails to parse is logged and reported, then replaced by the current time, so a bad
 * date does not abort reading the surrounding object.
 */
package com.nd.smartcan.accountclient.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nd.smartcan.accountclient.UCManagerConstant;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * Jackson Date反序列化器
 */
public class UcDateDeserializer extends JsonDeserializer<Date> {

    private static final String TAG = "UcDateDeserializer";

    @Override
    public Date deserialize(JsonParser jsonParser, DeserializationContext deserialzationContext) throws IOException,
            JsonProcessingException {

        String sDateTime = jsonParser.getText();
        Date objDate = null;
        try {
            objDate = UCManagerConstant.UC_TIME_FORMAT.parse(sDateTime);
        } catch (ParseException ex) {
            Logger.w(TAG, "deserialize:" + ex.getMessage());
            UcExceptionReporterHelper.reportErrorException("", TAG, ex);
            // Callers cannot tell this fallback from a real timestamp equal to the parse time.
            objDate = new Date();
        }
        return objDate;
    }

}
