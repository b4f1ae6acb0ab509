/*
 * Fills a navigation drawer with ten fixed entries and runs each entry's action when it is tapped.
 * The position alone decides everything: getnavigationItemModel maps it to a label and icon, and
 * navigateTo maps it to an action. Both switches and the count of 10 in getItemCount must
 * therefore stay in the same order. Most entries log an analytics event and start an activity.
 * Some instead call dialogs on the host, and these work only when the host is OrderActivty.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welnotro.vendor.R;
import com.welnotro.vendor.model.NavigationItem;
import com.welnotro.vendor.order.activity.AcceptedOrderActivity;
import com.welnotro.vendor.order.activity.DeliveredOrderActivity;
import com.welnotro.vendor.order.activity.NotCollectedActivity;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.activity.QueueActivity;
import com.welnotro.vendor.order.activity.RejectedOrderActivity;
import com.welnotro.vendor.order.activity.SalesReportActivity;
import com.welnotro.vendor.order.adapter.viewholder.NavigationDrawerItemViwHolder;
import com.welnotro.vendor.util.EventUtil;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationDrawerItemViwHolder> {

    Activity activity;
    LayoutInflater layoutInflater;

    public NavigationAdapter(Activity activty) {
        this.activity = activty;
        this.layoutInflater = LayoutInflater.from(activty);
    }

    @Override
    public NavigationDrawerItemViwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NavigationDrawerItemViwHolder(layoutInflater.inflate(R.layout.navigation_drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NavigationDrawerItemViwHolder holder, final int position) {
        // The position is captured at bind time, and the click listener uses that value.
        NavigationItem navigationItem = getnavigationItemModel(position);
        holder.tvNavItem.setText(navigationItem.getText());
        // getLocalImage holds a drawable resource id, drawn to the left of the label.
        Drawable image = ContextCompat.getDrawable(activity, navigationItem.getLocalImage());
        holder.tvNavItem.setCompoundDrawablesWithIntrinsicBounds(image, null, null,null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(position);
            }
        });
    }

    /**
     * Position 0 logs "nv_dash" and starts OrderActivty, then, because it is at most 3, finishes
     * the current screen.
     */
    private void navigateTo(int position) {
        Intent intent = null;
        switch (position) {
            // Cases that break rather than return (0–4 and 9) reach the startActivity call after
            // the switch.
            case 0:
                EventUtil.logBaseEvent(activity, "nv_dash");
                intent = new Intent(activity, OrderActivty.class);
                break;
            case 1:
                EventUtil.logBaseEvent(activity, "nv_accepted");
                intent = new Intent(activity, AcceptedOrderActivity.class);
                break;
            case 2:
                EventUtil.logBaseEvent(activity, "nv_rejected");
                intent = new Intent(activity, RejectedOrderActivity.class);
                break;
            case 3:
                EventUtil.logBaseEvent(activity, "nv_delivered");
                intent = new Intent(activity, DeliveredOrderActivity.class);
                break;
            case 4:
                EventUtil.logBaseEvent(activity, "nv_not_collect");
                intent = new Intent(activity, NotCollectedActivity.class);
                break;
            // Shows a toast and returns before any activity starts or finishes.
            case 5:
                EventUtil.logBaseEvent(activity, "nv_menu");
                Toast.makeText(activity, "Under Development",Toast.LENGTH_SHORT).show();
                return;
            // Starts its activity itself and returns, so the current screen stays open; unlike
            // most cases, no event is logged.
            case 6:
                intent = new Intent(activity, SalesReportActivity.class);
                activity.startActivity(intent);
                return;
            case 7:
                EventUtil.logBaseEvent(activity, "nv_logout");
                // The logout popup exists only on OrderActivty; from any other host, the tap only
                // logs the event.
                if(activity != null && OrderActivty.class.isInstance(activity)) {
                    OrderActivty orderActivty = (OrderActivty) activity;
                    orderActivty.showLogoutPopUp();
                }
                return;
            case 8:
                // Printer test works the same way: only an OrderActivty host reacts, and no event
                // is logged.
                if(activity instanceof  OrderActivty) {
                    OrderActivty orderActivty = (OrderActivty) activity;
                    orderActivty.showPrinterDialog();
                }
                return;
            case 9:
                intent = new Intent(activity, QueueActivity.class);
                // Position 9 logs nothing, and since it is above 3 the current screen is not
                // finished.
                break;
        }
        if(intent!=null) {
            activity.startActivity(intent);
        }
        // Only positions 0–3 replace the current screen, e.g. Accepted Order from the dashboard
        // finishes the dashboard; 4 and 9 stack their screen on top.
        if(position<=3) {
            activity.finish();
        }
    }

    @Override
    public int getItemCount() {
        // Must equal the number of cases handled in navigateTo and getnavigationItemModel.
        return 10;
    }

    /**
     * Builds a fresh item for each call. The default branch sets no image and is reached only for
     * positions outside 0–9, which a count of 10 never produces.
     */
    public NavigationItem getnavigationItemModel(int position) {
        NavigationItem navigationItem = null;
        switch (position) {
            case 0:
                navigationItem = new NavigationItem().setId(position).setText("Dashboard").setLocalImage(R.mipmap.ic_home);
                break;
            case 1:
                navigationItem = new NavigationItem().setId(position).setText("Accepted Order").setLocalImage(R.mipmap.ic_account_balance_wallet_black_24dp);
                break;
            case 2:
                navigationItem = new NavigationItem().setId(position).setText("Rejected Order").setLocalImage(R.mipmap.ic_close_black_24dp);
                break;
            case 3:
                navigationItem = new NavigationItem().setId(position).setText("Delivered Order").setLocalImage(R.mipmap.ic_lock_black_24dp);
                break;
            case 4:
                navigationItem = new NavigationItem().setId(position).setText("Not Collected").setLocalImage(R.mipmap.ic_remove_black_24dp);
                break;
            case 5:
                navigationItem = new NavigationItem().setId(position).setText("Menu").setLocalImage(R.mipmap.ic_restaurant_menu_black_24dp);
                break;
            case 6:
                navigationItem = new NavigationItem().setId(position).setText("Sale Report").setLocalImage(R.mipmap.ic_description_black_24dp);
                break;
            case 7:
                navigationItem = new NavigationItem().setId(position).setText("Logout").setLocalImage(R.mipmap.ic_exit_to_app_black_24dp);
                break;
            case 8:
                navigationItem = new NavigationItem().setId(position).setText("Test Printer").setLocalImage(R.mipmap.ic_feedback_black_24dp);
                break;
            case 9:
                // Shares its icon with the printer test entry.
                navigationItem = new NavigationItem().setId(position).setText("View Local Queue").setLocalImage(R.mipmap.ic_feedback_black_24dp);
                break;
            default:
                navigationItem = new NavigationItem().setId(position).setText("testing Menu"+position);
        }
        return  navigationItem;
    }
}
