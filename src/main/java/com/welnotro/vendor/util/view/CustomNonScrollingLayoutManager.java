/*
 * Lays items out like a vertical LinearLayoutManager but reports that it cannot scroll vertically,
 * leaving touch scrolling to the parent.
 */
package com.welnotro.vendor.util.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list that never scrolls itself, for a RecyclerView inside a scrolling dialog.
 */
public class CustomNonScrollingLayoutManager extends LinearLayoutManager {

    public CustomNonScrollingLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
