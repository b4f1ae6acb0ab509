/*
 * Callback that receives a successful request's reply, already parsed.
 */
package com.welnotro.vendor.network;

public interface ResponseListener<T> {

    /**
     * The parsed reply; null when the server sent an empty body.
     */
    void response(T responseObject);
}
