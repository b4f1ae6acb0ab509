/*
 * Callback with a single no-argument action() method.
 */
package com.welnotro.vendor.order.activity;

public interface ErrorSnackBarActionListener {
    public void action();
}
