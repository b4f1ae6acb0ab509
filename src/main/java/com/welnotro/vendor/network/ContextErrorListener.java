/*
 * Callback that receives a failed request's code and readable message.
 */
package com.welnotro.vendor.network;

public interface ContextErrorListener {

    /**
     * errorCode 0 means no network, 408 a timeout; otherwise the server's status code.
     */
    void handleError(int errorCode, String error);
}
