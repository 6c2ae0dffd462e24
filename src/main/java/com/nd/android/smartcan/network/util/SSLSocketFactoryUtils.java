/*
 * Builds an SSL socket factory whose only trust anchor is one certificate given as Base64 text.
 * The text is decoded to an X.509 certificate, placed in an empty in-memory key store, turned into
 * trust managers and fed to an SSL context of the requested protocol. Blank certificate text or
 * any failure on the way gives null after a warning is logged.
 */
package com.nd.android.smartcan.network.util;

import android.util.Base64;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketFactoryUtils {
    public static final String DEFAULT_PROTOCOL = "SSL";
    /**根据证书创建SSLSocketFactory
     * @param cert Base64编码的证书内容
     * @param protocol 协议，为空时使用SSL
     */
    public static SSLSocketFactory createSSLSocketFactory(String cert, String protocol) {
        if (cert == null || cert.trim().length() == 0) {
            Logger.w("SSLSocketFactoryUtils", "证书内容是空-----------");
            return null;
        }
        if (protocol == null || protocol.trim().length() == 0) {
            protocol = DEFAULT_PROTOCOL;
            Logger.w("SSLSocketFactoryUtils", "没有设置协议 protocol 使用默认协议" + DEFAULT_PROTOCOL);
        }

        SSLSocketFactory ssfFactory = null;

        try {
            // Load CA
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The text must be the Base64 body of the certificate; invalid Base64 or a bad
            // certificate ends in the catch below and yields null.
            InputStream bis = new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT));
            Certificate ca;
            try {
                ca = cf.generateCertificate(bis);
            } finally {
                bis.close();
            }
            // Load the keyStore that includes self-signed cert as a "trusted" entry
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store, which must happen before an
            // entry can be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CA in our keyStore
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            // Create an SSLContext that uses the trustManagers
            SSLContext sslcontext = SSLContext.getInstance(protocol);
            // No key managers means no client certificate is offered; null randomness uses the
            // default source.
            sslcontext.init(null, trustManagers, null);
            ssfFactory = sslcontext.getSocketFactory();

        } catch (Exception e) {
            Logger.w("SSLSocketFactoryUtils", "获取证书失败"+e.getMessage());

        }
        return ssfFactory;
    }
}
