/*
 * Carries no data, so its type alone is the signal; instances are interchangeable.
 */
package com.welnotro.vendor.event;

public class ConfirmedOrderGetEvent {
}
