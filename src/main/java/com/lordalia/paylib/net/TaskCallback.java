package com.lordalia.paylib.net;

/**
 * Result of a request to the payment server, delivered on the main thread: the reply text, an
 * HTTP status or Api.NETWORK_ERROR, or the reply of a request the server refused.
 */
public interface TaskCallback<T> {
    void onSuccess(T t);

    void onError(int code);

    void onFail(String t);
}
