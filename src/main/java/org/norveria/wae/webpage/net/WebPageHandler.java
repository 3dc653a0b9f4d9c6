/*
 * Base class for engine requests that turns the HTTP client's raw callbacks into onSuccess calls.
 * sendResponseMessage checks the status and hands a 2xx body to onSuccess, or an empty stream when
 * there is no body. Any other status, and any IO error, goes to the failure logger. Start and
 * finish messages are swallowed.
 */
package org.norveria.wae.webpage.net;

import android.util.Log;

import com.loopj.android.http.HttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求的回调：2xx的响应交给onSuccess(InputStream)，其他状态和IO错误记入日志
 */
public abstract class WebPageHandler extends HttpResponseHandler {

    public abstract void onStart();// 开始请求

    public abstract void onSuccess(InputStream stream);// 请求成功

    @Override
    protected void sendStartMessage() {
    }

    @Override
    protected void sendFinishMessage() {
    }

    @Override
    protected void sendFailureMessage(Throwable e, String responseBody) {
        Log.e(getClass().getSimpleName(), "request failed: " + responseBody, e);
    }

    @Override
    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        // The byte form decodes the body and defers to the string form, so both kinds of failure
        // end in the same log line.
        sendFailureMessage(e, responseBody == null ? null : new String(responseBody));
    }

    @Override
    protected void sendSuccessMessage(int statusCode, String responseBody) {
        onSuccess(new ByteArrayInputStream(responseBody.getBytes()));
    }

    @Override
    protected void sendResponseMessage(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        int status = response.getStatusLine().getStatusCode();
        try {
            // Integer division keeps only the status class: 204 / 100 = 2 succeeds, while 304 /
            // 100 = 3 fails.
            if (status / 100 != 2) {
                sendFailureMessage(new HttpResponseException(status, response.getStatusLine().getReasonPhrase()),
                        entity == null ? null : EntityUtils.toByteArray(entity));
            } else if (entity == null) {
                onSuccess(new ByteArrayInputStream(new byte[0]));
            } else {
                onSuccess(entity.getContent());
            }
            // consume runs after onSuccess returns, so the subclass reads the live content stream
            // before it is released.
            EntityUtils.consume(entity);
        } catch (IOException e) {
            sendFailureMessage(e, (byte[]) null);
        }
    }
}
