/*
 * Sets up the rejected-orders screen on top of OrderActivty. It hides the pin, scan and dbvScanner
 * views and gives the search and menu buttons equal weighted layout. An OrderRejectedFragment is
 * mounted under the "vendor" tag, and the scanner hooks are no-ops.
 */
package com.welnotro.vendor.order.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnotro.vendor.R;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.order.fragment.OrderRejectedFragment;
import com.squareup.otto.Subscribe;

public class RejectedOrderActivity extends OrderActivty {

    @Override
    protected void createBaseView() {

        tvTitle.setText("Rejected Orders");
        ivPinOrder.setVisibility(View.GONE);
        ivScanOrder.setVisibility(View.GONE);
        // Weight 2 on each button divides the spare row space evenly between the search and menu
        // buttons.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,2);
        ivSearchOrder.setLayoutParams(param);
        // This runs after ivSearchOrder received the params, but it is the same object that
        // btnMenu gets, so the 5-pixel right margin applies to both.
        param.setMargins(0,0,5,0);
        btnMenu.setLayoutParams(param);


        dbvScanner.setVisibility(View.GONE);

        fragment = OrderRejectedFragment.newInstance("Rejected Order", "Rejected Order", this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A "vendor" fragment that already exists, such as one restored on re-creation, is left in
        // place instead of being added twice.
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
        // Exists only to carry @Subscribe. OrderActivty does the handling.
        super.onNewOrderEvent(newOrderEvent);
    }
}
