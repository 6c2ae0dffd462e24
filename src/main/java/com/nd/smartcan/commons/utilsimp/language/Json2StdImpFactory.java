/*
 * Makes Json2StdImp parsers that use the shared mapper to read JSON text into plain Jackson
 * objects and report whether the top level is a map or a list. Each parser keeps only its latest
 * result: setJsonString replaces it, and the getters return it cast, or null.
 */
package com.nd.smartcan.commons.utilsimp.language;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;

import java.util.List;
import java.util.Map;

/** Json2Std parsers over the shared Jackson mapper. */
public class Json2StdImpFactory implements IJson2StdFactory {

    @Override
    public IJson2Std newIJson2Std() {
        return new Json2StdImp();
    }

    @Override
    public ObjectMapper getObjectMapper() {
        return ObjectMapperHelper.getObjectMapper();
    }

    static class Json2StdImp implements IJson2Std {
        /**
         * Holds what Jackson gives for Object.class: a Map for a JSON object, a List for an array,
         * or a scalar such as a String or Integer. It is null when the input is blank or can't be
         * parsed.
         */
        private Object mResult;

        @Override
        public void setJsonString(String json) {
            // Reset first so that a blank or failed parse doesn't leave the previous result in
            // place.
            mResult = null;
            if (json == null || json.trim().length() == 0) {
                return;
            }
            try {
                mResult = ObjectMapperHelper.getObjectMapper().readValue(json, Object.class);
            } catch (Exception e) {
                mResult = null;
            }
        }

        @Override
        public boolean isMap() {
            return mResult instanceof Map;
        }

        @Override
        public boolean isValidJson() {
            // A scalar top level such as 42 or "x" parses but still counts as invalid here.
            return mResult instanceof Map || mResult instanceof List;
        }

        @SuppressWarnings("unchecked")
        @Override
        public List<Object> getResultArray() {
            // Gives null, not an exception, when the result is not a list.
            return mResult instanceof List ? (List<Object>) mResult : null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Map<String, Object> getResultMap() {
            return mResult instanceof Map ? (Map<String, Object>) mResult : null;
        }
    }
}
