/*
 * Sets up the sales report screen on top of OrderActivty. It hides the scanning, scanner-switch
 * and refresh controls and lays out the search and menu buttons with equal weight. It mounts a
 * SalesReportFragment that is given the activity's conn. When the build's printer type is
 * Bluetooth, it then connects to the saved printer.
 */
package com.welnotro.vendor.order.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnotro.vendor.R;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.fragment.SalesReportFragment;
import com.squareup.otto.Subscribe;

public class SalesReportActivity extends OrderActivty {


    @Override
    protected void createBaseView() {
        tvTitle.setText("Sales Report");
        ivPinOrder.setVisibility(View.GONE);
        ivScanOrder.setVisibility(View.GONE);
        dbvScanner.setVisibility(View.GONE);
        // This screen also hides switchShowScanner and rlRefresh, which the other order screens
        // keep.
        switchShowScanner.setVisibility(View.GONE);
        rlRefresh.setVisibility(View.GONE);
        // Weight 2 on both buttons makes them share the spare width equally. The margin of 5
        // pixels is on their right.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,2);
        param.setMargins(0,0,5,0);
        ivSearchOrder.setLayoutParams(param);
        btnMenu.setLayoutParams(param);

        // The fragment receives conn as it is at this moment, so it works with the connection
        // object the activity holds.
        fragment = SalesReportFragment.newInstance(conn);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Skipped when a "vendor" fragment already exists, so re-creation does not add a second
        // report fragment.
        if (fragmentManager.findFragmentByTag("vendor") == null) {
            fragmentManager.beginTransaction().add(R.id.rl_base_container, fragment, "vendor").commit();
        }
        // The report prints over conn without reconnecting, so the saved printer is opened here.
        if (UrlConstant.PRINTER == UrlConstant.Printer.BLUETOOTH) {
            // The null second argument is passed to connectprinter as is, with getMacNumber() as
            // the address.
            connectprinter(getMacNumber(), null);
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
        // Overridden only so that @Subscribe appears here. The body defers to OrderActivty.
        super.onNewOrderEvent(newOrderEvent);
    }
}
