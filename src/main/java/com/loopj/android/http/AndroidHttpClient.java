package com.loopj.android.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The engine's one HTTP client: AsyncHttpClient keeps the cookies, SSL factory, headers and the
 * underlying HttpClient; a request reports to its HttpResponseHandler in the caller's thread, or on
 * a worker thread when isAsync.
 */
public class AndroidHttpClient extends AsyncHttpClient {

    /**
     * GET sends its params in the query string, so send gets no form body.
     */
    public void get(String url, RequestParams params, HttpResponseHandler handler, boolean isAsync) {
        send(new HttpGet(getUrlWithQueryString(isUrlEncodingEnabled(), url, params)), null, handler, isAsync);
    }

    public void post(String url, RequestParams params, HttpResponseHandler handler, boolean isAsync) {
        send(new HttpPost(url), params, handler, isAsync);
    }

    public void put(String url, RequestParams params, HttpResponseHandler handler, boolean isAsync) {
        send(new HttpPut(url), params, handler, isAsync);
    }

    public void delete(String url, HttpResponseHandler handler, boolean isAsync) {
        send(new HttpDelete(url), null, handler, isAsync);
    }

    /**
     * Closes the pooled connections, so that the next request opens a new one.
     */
    public void resetHttpClient() {
        // A zero idle time closes every connection that is idle now; connections still carrying a
        // request stay open.
        getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    // form: the params sent as the request's form body, or null
    private void send(final HttpUriRequest request, final RequestParams form,
            final HttpResponseHandler handler, boolean isAsync) {
        // The handler's callbacks run on whichever thread runs this: the caller's when isAsync is
        // false, a new thread otherwise.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                handler.sendStartMessage();
                try {
                    // Only post and put pass a form, and their requests are entity-enclosing, so
                    // the cast below holds.
                    if (form != null) {
                        ((HttpEntityEnclosingRequestBase) request).setEntity(form.getEntity(null));
                    }
                    handler.sendResponseMessage(getHttpClient().execute(request, getHttpContext()));
                } catch (IOException e) {
                    // Only IOException becomes a failure message; any other exception leaves run
                    // before the finish message.
                    handler.sendFailureMessage(e, (String) null);
                }
                // Finish follows both the response and the failure message.
                handler.sendFinishMessage();
            }
        };
        if (isAsync) {
            new Thread(run).start();
        } else {
            run.run();
        }
    }
}
