/*
 * fromBody reads a body into an object of the given, possibly generic, type; toBody builds the
 * body that carries an object.
 */
package com.nd.android.smartcan.network.convert;

import com.nd.android.smartcan.network.mime.TypedInput;
import com.nd.android.smartcan.network.mime.TypedOutput;

import java.lang.reflect.Type;

/** Turns bodies into objects and back. */
public interface Converter {
    Object fromBody(TypedInput body, Type type) throws ConversionException;

    TypedOutput toBody(Object object);
}
