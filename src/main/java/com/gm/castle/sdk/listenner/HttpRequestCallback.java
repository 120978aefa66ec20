/*
 * Base for HTTP request callbacks; a failure is ignored unless onFail is overridden.
 */
package com.gm.castle.sdk.listenner;

public abstract class HttpRequestCallback {

    public abstract void onSuccess(String result);

    public void onFail(String result) {
    }
}
