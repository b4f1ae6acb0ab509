package com.welnotro.vendor.order;

/**
 * Interface to detect last scroll position event
 */

public interface PaginationHandler {
    /**
     * Called when scrolling reaches the last item of the list.
     */
    public void onLastItemReached();
}
