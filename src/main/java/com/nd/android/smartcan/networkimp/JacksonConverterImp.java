/*
 * Converts JSON bodies with a Jackson ObjectMapper chosen on every call: the one set through
 * setObjectMapper, or else the shared mapper from ObjectMapperHelper. Read failures become
 * ConversionException and write failures an AssertionError.
 */
package com.nd.android.smartcan.networkimp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.android.smartcan.network.convert.ConversionException;
import com.nd.android.smartcan.network.mime.TypedByteArray;
import com.nd.android.smartcan.network.mime.TypedInput;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverter;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/** JSON bodies with Jackson: the mapper given, or the framework's shared one. */
public class JacksonConverterImp implements IJacksonConverter {
    private ObjectMapper mObjectMapper;

    @Override
    public void setObjectMapper(Object objectMapper) {
        // Anything that is not an ObjectMapper, null included, clears the field, so the shared
        // mapper is used again.
        mObjectMapper = objectMapper instanceof ObjectMapper ? (ObjectMapper) objectMapper : null;
    }

    private ObjectMapper mapper() {
        return mObjectMapper != null ? mObjectMapper : ObjectMapperHelper.getObjectMapper();
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        InputStream in = null;
        try {
            in = body.in();
            // constructType keeps generic information, so a ParameterizedType for List<Foo> reads
            // a list of Foo; Jackson's parse errors are IOExceptions and so become
            // ConversionException.
            return mapper().readValue(in, mapper().getTypeFactory().constructType(type));
        } catch (IOException e) {
            throw new ConversionException(e);
        } finally {
            if (in != null) {
                try {
                    // A failed close is ignored so that it does not replace the result or the
                    // first error.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray("application/json; charset=UTF-8", mapper().writeValueAsBytes(object));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
