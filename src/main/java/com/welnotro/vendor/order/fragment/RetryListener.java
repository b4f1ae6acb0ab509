/*
 * Callback with a single no-argument method, onRetry.
 */
package com.welnotro.vendor.order.fragment;

public interface RetryListener {
    public void onRetry();
}
