/*
 * Converts request and response bodies by handing them to a delegate built from a factory shared
 * by the whole process. The factory must be registered through setJacksonConverterFactory before
 * an instance is constructed. An instance built without a factory, or whose factory returns null,
 * keeps no delegate and answers every conversion with null instead of throwing.
 */
package com.nd.android.smartcan.network.convert;

import com.nd.android.smartcan.network.mime.TypedInput;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverter;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverterFactory;
import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.reflect.Type;

/**
 * A {@link Converter} implementation which uses Jackson.
 */
public class JacksonConverter implements Converter {
    private static String TAG="JacksonConverter";
    /**
     * Read only inside the constructor, so replacing it later does not change instances that
     * already exist.
     */
    private static IJacksonConverterFactory sJacksonConverterFactory;
    private IJacksonConverter mJacksonConverter;
    public static void setJacksonConverterFactory(IJacksonConverterFactory jacksonConverterFactory) {
        sJacksonConverterFactory=jacksonConverterFactory;
    }

    public JacksonConverter() {
        this(null);
    }

    /**
     * The given object mapper is passed to the delegate unchanged; the no-argument constructor
     * passes null.
     */
    public JacksonConverter(Object objectMapper) {
        if (sJacksonConverterFactory ==null){
            Logger.e(TAG,"mJacksonConverterFactory is null");
            return;
        }
        mJacksonConverter=sJacksonConverterFactory.newIJacksonConverter();
        if (mJacksonConverter!=null){
            mJacksonConverter.setObjectMapper(objectMapper);
        }else {
            Logger.e(TAG,"mJacksonConverterFactory.newIJacksonConverter() is null");
        }
    }

    /**
     * 不支持此方法
     * @deprecated not support
     */
    @Deprecated
    public static void setJacksonConverter(IJacksonConverter jacksonConverter){
        Logger.w(TAG,"not support setJacksonConverter(IJacksonConverter jacksonConverter) method");
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // A missing delegate yields null here rather than a ConversionException.
        if (mJacksonConverter==null)
            return null;
        return mJacksonConverter.fromBody(body,type);
    }

    @Override
    public TypedOutput toBody(Object object) {
        if (mJacksonConverter==null)
            return null;
      return   mJacksonConverter.toBody(object);
    }
}
