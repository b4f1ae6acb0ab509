/*
 * Sets up the delivered-orders screen on top of OrderActivty. It hides the pin, scan and
 * dbvScanner views and gives the search and menu buttons equal weighted layout. It then mounts an
 * OrderDeliveredFragment under the "vendor" tag, and the scanner hooks do nothing.
 */
package com.welnotro.vendor.order.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnotro.vendor.R;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.order.fragment.OrderDeliveredFragment;
import com.squareup.otto.Subscribe;

public class DeliveredOrderActivity extends OrderActivty {

    @Override
    protected void createBaseView() {

        tvTitle.setText("Delivered Orders");
        ivPinOrder.setVisibility(View.GONE);
        ivScanOrder.setVisibility(View.GONE);
        dbvScanner.setVisibility(View.GONE);

        // Weight 2 on both remaining buttons splits the spare row space evenly between them. The
        // right margin of 5 is in pixels.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,2);
        param.setMargins(0,0,5,0);
        ivSearchOrder.setLayoutParams(param);
        // One params object is shared by both views, so a later change to it affects both.
        btnMenu.setLayoutParams(param);

        fragment = OrderDeliveredFragment.newInstance("Delivered Order", "Delivered Order", this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment that already holds the "vendor" tag, such as one restored after re-creation,
        // is kept, so the container never gets two.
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
        // Overridden only to carry @Subscribe. The work is done by OrderActivty's handler.
        super.onNewOrderEvent(newOrderEvent);
    }


}
