/*
 * Sets up the not-collected orders screen on top of OrderActivty. It hides the pin, scan and
 * dbvScanner views and gives the search and menu buttons equal weighted layout. A
 * NotCollectedFragment is added under the "vendor" tag, and the scanner hooks are empty.
 */
package com.welnotro.vendor.order.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnotro.vendor.R;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.order.fragment.NotCollectedFragment;
import com.squareup.otto.Subscribe;

public class NotCollectedActivity extends OrderActivty {


    @Override
    protected void createBaseView() {
        tvTitle.setText("Not Collected");
        ivPinOrder.setVisibility(View.GONE);
        ivScanOrder.setVisibility(View.GONE);
        dbvScanner.setVisibility(View.GONE);
        // Both buttons get weight 2, so they share the spare width equally. The margin of 5 pixels
        // sits on their right side.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,2);
        param.setMargins(0,0,5,0);
        ivSearchOrder.setLayoutParams(param);
        // The same params instance goes to both buttons, so editing it later changes both.
        btnMenu.setLayoutParams(param);

        fragment = NotCollectedFragment.newInstance("Not Collected", "Not Collected", this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Skipped when a "vendor" fragment already exists, for example one restored after
        // re-creation, so duplicates are not stacked.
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
        // Present only to carry the @Subscribe annotation. The event is handled by OrderActivty.
        super.onNewOrderEvent(newOrderEvent);
    }


}
