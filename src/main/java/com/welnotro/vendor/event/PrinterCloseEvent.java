package com.welnotro.vendor.event;

/**
 * No state at all; receivers can act only on this type itself.
 */
public class PrinterCloseEvent {
}
