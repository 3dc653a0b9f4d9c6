/*
 * Base for pages fetched over HTTP. A subclass sets the URI, request type and params, usually in
 * onStart. WebPageMannger.updateWebPage then sends the request with the page itself as response
 * handler. The response stream arrives in onSuccess(InputStream), which parses it with Jsoup using
 * charsetName and baseUri and hands the Document to the subclass. A string map lets a page keep
 * extracted values between requests, since the manager reuses one instance per class.
 */
package org.norveria.wae.webpage;

import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.norveria.wae.manager.EngineManager;
import org.norveria.wae.storage.DatabaseHelper;
import org.norveria.wae.webpage.net.WebPageHandler;

/**
 * 网页基类，所有需要通过httpclient在网络获取数据的类都需要继承该类。 注意：这里访问可能会导致阻塞，因此这里的数据请求尽量都放到一个线程里面
 */
public abstract class WebPage extends WebPageHandler {
    public static enum RequestType {
        GET, POST, PUT, DELETE,
    };

    protected RequestParams params;// 访问参数
    protected RequestType type; // 访问类型
    protected String uri;// 访问地址

    private Map<String, String> htmlArray = null;

    protected String charsetName = null;// 设置文档的字符集
    protected String baseUri = "";// 设置文档对应的网址

    /**
     * Field initializers run before the constructor body, so EngineManager must already be set up
     * when any page is instantiated.
     */
    protected WebPageMannger wfm = EngineManager.getInstance().getWebPageMannger();
    protected DatabaseHelper db;

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public String getHtmlValue(String key) {
        if (htmlArray.containsKey(key)) {
            return htmlArray.get(key);
        }
        return null;
    }

    public void setHtmlValue(String key, String value) {
        htmlArray.put(key, value);
    }

    public WebPage() {
        htmlArray = new HashMap<String, String>();
        db = EngineManager.getInstance().getDB();
    }

    // 获取网络请求的参数
    public RequestParams getParams() {
        // Lazy creation means getParams never returns null; after setParams(null) the next call
        // starts with empty params.
        if (params == null) {
            params = new RequestParams();
        }
        return params;
    }

    // 设置网络请求的参数
    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void setURI(String s) {
        uri = s;
    }

    public String getURI() {
        return uri;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public RequestType getType() {
        return type;
    }

    @Override
    public abstract void onStart();// 开始请求

    public abstract void onSuccess(Document document);// 请求成功

    @Override
    public void onSuccess(InputStream stream) {
        try {
            // A null charsetName lets Jsoup detect the charset from a byte-order mark or meta tag.
            // The default empty baseUri leaves relative links unresolved.
            Document doc = Jsoup.parse(stream, charsetName, baseUri);
            onSuccess(doc);
        } catch (IOException e) {
            // On a read or parse failure the error is only printed, and onSuccess(Document) is not
            // called for this response.
            e.printStackTrace();
        }
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    public void addHeader(String name, String value) {
        // The header goes on the client shared by every page, so it also applies to all later
        // requests, not just this page's.
        EngineManager.getInstance().getWebPageMannger().getHttpClient().addHeader(name, value);
    }

    public void addReferer(String referer) {
        addHeader("Referer", referer);
    }
}
