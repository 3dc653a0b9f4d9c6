/*
 * Abstract hooks that subclasses implement to report a request's progress and outcome; the class
 * holds no state and fixes no call order.
 */
package com.loopj.android.http;

import org.apache.http.HttpResponse;

public abstract class HttpResponseHandler {
    protected abstract void sendStartMessage();

    protected abstract void sendFinishMessage();

    protected abstract void sendFailureMessage(Throwable e, String responseBody);

    /**
     * Overload that takes the failure body as raw bytes rather than text.
     */
    protected abstract void sendFailureMessage(Throwable e, byte[] responseBody);

    protected abstract void sendSuccessMessage(int statusCode, String responseBody);

    protected abstract void sendResponseMessage(HttpResponse response);
}
