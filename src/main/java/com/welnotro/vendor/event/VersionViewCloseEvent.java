package com.welnotro.vendor.event;

/**
 * Empty marker class: its type is the only information it conveys.
 */
public class VersionViewCloseEvent {
}
