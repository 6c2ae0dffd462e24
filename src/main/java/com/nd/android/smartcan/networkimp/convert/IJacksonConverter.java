/*
 * Converter's two methods plus setObjectMapper, which takes the mapper as a plain Object so the
 * signature does not name a Jackson type.
 */
package com.nd.android.smartcan.networkimp.convert;

import com.nd.android.smartcan.network.convert.ConversionException;
import com.nd.android.smartcan.network.mime.TypedInput;
import com.nd.android.smartcan.network.mime.TypedOutput;

import java.lang.reflect.Type;

/** The Jackson work behind JacksonConverter. */
public interface IJacksonConverter {
    void setObjectMapper(Object objectMapper);

    Object fromBody(TypedInput body, Type type) throws ConversionException;

    TypedOutput toBody(Object object);
}
