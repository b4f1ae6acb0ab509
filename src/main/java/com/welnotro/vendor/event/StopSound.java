package com.welnotro.vendor.event;

/**
 * Carries nothing but its type, so any two instances mean the same.
 */
public class StopSound {
}
