package org.norveria.wae.webpage.net;

import com.loopj.android.http.MySSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * HTTPS的socket工厂，接受服务器的任何证书
 */
public class SSLSocketFactoryEx extends MySSLSocketFactory {

    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }
}
