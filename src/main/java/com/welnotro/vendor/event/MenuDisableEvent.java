/*
 * Carries the id of the disabled product to bus subscribers; it is set once and never changed.
 */
package com.welnotro.vendor.event;

/**
 * Posted on the bus after the server has disabled a menu product.
 */
public class MenuDisableEvent {

    long menuId;

    public MenuDisableEvent(long menuId) {
        this.menuId = menuId;
    }

    public long getMenuId() {
        return menuId;
    }
}
