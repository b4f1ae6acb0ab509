package com.welnotro.vendor.event;

/**
 * Holds no fields, so only its type carries meaning; every instance is the same.
 */
public class OrderUpdateEvent
{
}
