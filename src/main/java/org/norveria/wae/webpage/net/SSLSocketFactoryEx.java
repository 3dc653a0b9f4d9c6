/*
 * HTTPS socket factory whose trust store depends on the given key store. An empty store is passed
 * to the Apache factory as null, and any other store is passed unchanged.
 */
package org.norveria.wae.webpage.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS的socket工厂：truststore中有证书时只信任这些证书，为空时信任系统的根证书
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore.size() == 0 ? null : truststore);
    }
}
