package com.welnotro.vendor.event;

/**
 * An empty class whose type alone is the message, with no state to read.
 */
public class PauseSound {
}
