/*
 * Sets up the accepted-orders screen on top of OrderActivty. It titles the toolbar, hides
 * dbvScanner and places an OrderFragment under the "vendor" tag in rl_base_container. The scanner
 * hooks are left empty, and new orders from the bus go straight to the accept dialogs.
 */
package com.welnotro.vendor.order.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.welnotro.vendor.R;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.order.fragment.OrderFragment;
import com.squareup.otto.Subscribe;

public class AcceptedOrderActivity extends OrderActivty {

    @Override
    protected void createBaseView() {

        tvTitle.setText("Accepted Orders");
        dbvScanner.setVisibility(View.GONE);

        fragment = OrderFragment.newInstance("Accepted Order", "Accepted Order", this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If the "vendor" tag is already in use, that fragment is kept, so re-creating the screen
        // does not add a second copy to the container.
        if (fragmentManager.findFragmentByTag("vendor") == null) {
            fragmentManager.beginTransaction().add(R.id.rl_base_container, fragment, "vendor").commit();
        }

    }

    @Override
    protected void resumeScanner() {

    }

    @Override
    protected void pauseScanner() {

    }

    @Override
    @Subscribe
    public void onNewOrderEvent(NewOrderEvent newOrderEvent) {
        // This handler does not call the OrderActivty handler. It hands the event's orders
        // directly to showOrderAcceptDialogsFor.
        showOrderAcceptDialogsFor(newOrderEvent.orders);
    }
}
