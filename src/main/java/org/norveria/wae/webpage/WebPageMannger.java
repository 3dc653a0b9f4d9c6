/*
 * Keeps one shared HTTP client and one cached instance per WebPage subclass, and dispatches each
 * page's request. updateWebPage fetches or creates the page by class and lets it configure itself
 * in onStart. It then sends the request that matches the page's RequestType, with the page as
 * handler, either synchronously or asynchronously. The client is built lazily with a
 * PersistentCookieStore from the engine context, so cookies carry across requests and app
 * restarts. It also gets a custom SSL socket factory with strict host name checking. clearPages
 * drops the cached pages so that later requests create new instances.
 */
package org.norveria.wae.webpage;

import android.util.Log;

import com.loopj.android.http.AndroidHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.norveria.wae.manager.EngineManager;
import org.norveria.wae.webpage.net.SSLSocketFactoryEx;

/**
 * 网页面管理器，该类主要管理全局的网页
 */
public class WebPageMannger {

    private CookieStore store;
    /**
     * This runs during construction, when store is still null, so building the client also creates
     * the cookie store. That means EngineManager must already have a context by then.
     */
    private AndroidHttpClient httpClient = getHttpClient();// 针对移动设备进行优化的


    private Map<Class<?>, WebPage> webPageArray = new HashMap<Class<?>, WebPage>();


    /**
     * The cache is keyed by class, and newInstance needs a public no-argument constructor. If
     * instantiation fails, null is returned and nothing is cached, so the next call tries again.
     */
    public WebPage getWebPage(Class<?> object) {
        WebPage webPage = null;
        if (webPageArray.containsKey(object)) {
            webPage = webPageArray.get(object);
        } else {
            try {
                webPage = (WebPage) object.newInstance();
                if (webPage != null) {
                    webPageArray.put(object, webPage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return webPage;
    }


    public void updateWebPage(Class<?> object, boolean isAsync) {
        // A cancelled task returns before the page is even created or started.
        if (EngineManager.getInstance().getWaeSupport().isTaskCancelled) {
            return;
        }

        // Precondition: object is a concrete WebPage subclass with an accessible no-argument
        // constructor; otherwise getWebPage yields null here.
        WebPage webPage = getWebPage(object);

        // onStart runs before the URI and type are read so the page can set them there. Since the
        // instance is cached, values set in earlier calls remain unless onStart overwrites them.
        webPage.onStart();

        String url = webPage.getURI();// 访问地址
        WebPage.RequestType rt = webPage.getType();// 请求方式

        // A missing URI or type only logs and skips the request, and onStart has already run by
        // this point.
        if (url == null || rt == null) {
            Log.e( getClass().getSimpleName() , "One http request,the url is " + url
                    + " \nRequest type is " + rt);
            return;
        }
        switch (rt) {
            case GET:
                httpClient.get(url, webPage.getParams(), webPage, isAsync);
                break;
            case POST:
                httpClient.post(url, webPage.getParams(), webPage, isAsync);
                break;
            case PUT:
                httpClient.put(url, webPage.getParams(), webPage, isAsync);
                break;
            case DELETE:
                // DELETE is sent without the page's params, unlike the other three types.
                httpClient.delete(url, webPage, isAsync);
                break;
        }
    }

    /**
     * 清空当前的所有页面
     */
    public void clearPages() {
        // Only the references are dropped, so requests already in flight still report to their old
        // page objects.
        webPageArray.clear();
    }

    /**
     * 得到httpclient
     */
    public AndroidHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AndroidHttpClient();
            // 添加cookie
            httpClient.setCookieStore(getCookieStore());
            // 设置安全访问
            resetSSLSocketFactory();
        }
        return httpClient;
    }

    /**
     * 存储的cookie
     */
    public CookieStore getCookieStore() {
        if (store == null) {
            store = new PersistentCookieStore(EngineManager.getInstance().getContext());
        }
        return store;
    }

    /**
     * Builds an empty keystore of the default type, wraps it in SSLSocketFactoryEx and installs it
     * on the shared client. Each checked exception is only printed, so later steps run with
     * whatever was built before the failure.
     */
    public void resetSSLSocketFactory() {
        KeyStore trustStore = null;
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        }
        try {
            // load(null, null) initialises an empty keystore, which a KeyStore needs before it can
            // be used.
            trustStore.load(null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SSLSocketFactoryEx sf = null;
        try {
            sf = new SSLSocketFactoryEx(trustStore);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // The strict verifier requires the names in the server certificate to match the requested
        // host.
        sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        httpClient.setSSLSocketFactory(sf);
    }

    public void resetHttpClient() {
        httpClient.resetHttpClient();
    }
}
