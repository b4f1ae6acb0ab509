/*
 * Wraps one connectivity flag, set at construction and read through the public field.
 */
package com.welnotro.vendor.event;

public class InternetConnectivityEvent {
    public InternetConnectivityEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected;

}
