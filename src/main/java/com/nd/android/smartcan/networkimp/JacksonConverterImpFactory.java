/*
 * Supplies a new JacksonConverterImp on every call, so converters are never shared through this
 * factory.
 */
package com.nd.android.smartcan.networkimp;

import com.nd.android.smartcan.networkimp.convert.IJacksonConverter;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverterFactory;

public class JacksonConverterImpFactory implements IJacksonConverterFactory {
    @Override
    public IJacksonConverter newIJacksonConverter() {
        return new JacksonConverterImp();
    }
}
