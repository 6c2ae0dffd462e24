/*
 * Provides a NetworkClientImpl whose connections are opened by a delegate taken from a
 * process-wide static factory. Install the factory with setmNetworkClientOkImplFactory before
 * constructing an instance, because each constructor asks it for a delegate exactly once. An
 * instance built while no factory is set keeps no delegate, and its createConnection returns null.
 * The deprecated static setter only logs a warning and stores nothing.
 */
package com.nd.android.smartcan.network;

import com.nd.android.smartcan.networkimp.INetworkClientOkImpl;
import com.nd.android.smartcan.networkimp.INetworkClientOkImplFactory;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class NetworkClientOkImpl extends NetworkClientImpl
{
    private static String TAG = NetworkClientOkImpl.class.getSimpleName();

    @Deprecated
    public static void setNetworkClientOkImpl(INetworkClientOkImpl networkClientOkImpl)
    {
        Logger.w(TAG, "not support setNetworkClientOkImpl(INetworkClientOkImpl networkClientOkImpl) method");
    }

    /**
     * Shared by all instances but read only in the constructor, so replacing it later does not
     * change instances that already exist.
     */
    private static INetworkClientOkImplFactory sNetworkClientOkImplFactory;
    private INetworkClientOkImpl mNetworkClientOkImpl;

    public static void setmNetworkClientOkImplFactory(INetworkClientOkImplFactory factory){
        sNetworkClientOkImplFactory = factory;
    }

    @Override
    protected HttpURLConnection createConnection(final URL url) throws IOException
    {
        // Null when no factory was set at construction or the factory returned null; the caller
        // then gets null instead of a connection.
        if (mNetworkClientOkImpl == null)
        {
            Logger.e(TAG, "sNetworkClientOkImplFactory.newINetworkClientOkImpl() is null");
            return null;
        }
        return mNetworkClientOkImpl.createConnection(url);
    }

    public NetworkClientOkImpl()
    {
        this(null, null);
    }

    public NetworkClientOkImpl(SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier){
        super(sslSocketFactory, hostnameVerifier);
        // Without a factory the field stays null and construction still succeeds, with only an
        // error logged.
        if (sNetworkClientOkImplFactory != null) {
            mNetworkClientOkImpl = sNetworkClientOkImplFactory.newINetworkClientOkImpl();
        } else {
            Logger.e(TAG, "sNetworkClientOkImplFactory is null");
        }
    }

}
