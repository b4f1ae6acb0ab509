/*
 * Lists recent orders as cards that show the customer, price, items, address and a time. A card is
 * coloured by how close its estimated delivery time is. Tapping a card opens OrderViewActivity for
 * that order. The Processed and Reject buttons pass the order to a LastOrderListItemInterface, and
 * the constructor without that interface hides both buttons. A PaginationHandler, if given, is
 * told when the last row is bound, so more orders can be loaded.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.order.LastOrderListItemInterface;
import com.welnotro.vendor.order.PaginationHandler;
import com.welnotro.vendor.order.activity.OrderViewActivity;
import com.welnotro.vendor.order.adapter.viewholder.LastOrderViewHolder;
import com.welnotro.vendor.util.EventUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LastOrderListAdapter extends RecyclerView.Adapter<LastOrderViewHolder> {

    List<Order> orders;
    PaginationHandler paginationHandler;
    LayoutInflater inflater;
    Activity activity;
    String parentScreen;
    boolean showColor;
    LastOrderListItemInterface lastOrderListItemInterface = null;
    /**
     * Use this constructor when the list should offer the Processed and Reject actions.
     */
    public LastOrderListAdapter(Activity activity,
                                List<Order> orders,
                                PaginationHandler paginationHandler,
                                LastOrderListItemInterface lastOrderListItemInterface,
                                String parentScreen) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.orders = orders;
        this.paginationHandler = paginationHandler;
        this.parentScreen = parentScreen;
        this.lastOrderListItemInterface = lastOrderListItemInterface;
    }

    /**
     * Leaves lastOrderListItemInterface null, so every row hides its action buttons.
     */
    public LastOrderListAdapter(Activity activity,
                                List<Order> orders,
                                PaginationHandler paginationHandler,
                                String parentScreen) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.orders = orders;
        this.paginationHandler = paginationHandler;
        this.parentScreen = parentScreen;

    }

    @Override
    public LastOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LastOrderViewHolder(inflater.inflate(R.layout.last_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LastOrderViewHolder holder, int position) {

        final Order order = orders.get(position);
        order.getProductItemList();
        holder.tvRestaurantName.setText(order.getCustomerName());
        holder.tvOrderRef.setText(order.getOrderId());
        // Shows the price after "Rs: " with no number formatting, as the order returns it.
        holder.tvOrderPrice.setText("Rs: " + order.getPrice());
        holder.tvOrderDetail.setText(order.getProductItemList());

        holder.tvCustomerDetails.setText("Customer no : " + order.getPhoneNum());
        holder.tvOrderAddress.setText(order.getLocationResponse().location.Address);
        // Day, short month name and 24-hour time with seconds; no year is shown.
        String DATE_FORMAT = "dd/MMM HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);


        // Holders are recycled, so both backgrounds are reset to white before the deadline check
        // may recolour the card.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        holder.cvOrderContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        // Deadline colours: red once the estimate has passed, yellow within the last 300,000 ms (5
        // minutes), and white while more time remains.
        if (order.getEstimatedDeliveryTime() > 0) {

            // The estimated time is used as milliseconds. A positive getEstimatedDeliveryTime
            // selects this branch, and getEstimatedDeliveryTimeInMillis gives the instant shown.
            holder.tvOrderTime.setText(sdf.format(new Date(order.getEstimatedDeliveryTimeInMillis())));
            long currentTime = (new Date()).getTime();
            long estimatedTime = order.getEstimatedDeliveryTimeInMillis();
            if (currentTime > estimatedTime) {
                holder.cvOrderContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_red));
            } else if ((estimatedTime - currentTime) <= (5 * 60 * 1000)) {
                holder.cvOrderContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_yellow));
            } else {
                holder.cvOrderContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }
        } else {
            // Without an estimate the creation time is shown; getCreatedAt is in seconds, so it is
            // multiplied by 1000, and 1,000 becomes 1,000,000 ms.
            holder.tvOrderTime.setText(sdf.format(new Date(order.getCreatedAt()*1000L)));
        }
        // The status match ignores case, so "Processed" and "PROCESSED" also show "Out For
        // Delivery".
        if (order.getOrderStatus().equalsIgnoreCase("processed")) {
            holder.tvOrderStatus.setText("Out For Delivery");
        } else {
            holder.tvOrderStatus.setText(order.getOrderStatus());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OrderViewActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("parentScreen", parentScreen);
                // Started for a result with request code 100, so the host activity can respond
                // when the order screen closes.
                activity.startActivityForResult(intent, 100);
            }
        });

        // For 20 orders this fires when position 19 is bound, and again each time that row is
        // rebound.
        if (paginationHandler != null && orders.size() - 1 == position) {
            paginationHandler.onLastItemReached();
        }

        // Processed and Reject show only for orders not yet processed.
        if (order.getOrderStatus().equalsIgnoreCase("processed")){
            holder.btnProcessed.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }else {
            holder.btnProcessed.setVisibility(View.VISIBLE);
            holder.btnReject.setVisibility(View.VISIBLE);
        }

        // When no interface is set, this check comes last and hides both buttons whatever the
        // status.
        if (lastOrderListItemInterface == null){
            holder.btnReject.setVisibility(View.GONE);
            holder.btnProcessed.setVisibility(View.GONE);
        }

        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(activity,"dash_bt_reject");
                // Only reachable when the button is visible, which requires the interface to be
                // set.
                lastOrderListItemInterface.rejectOrder(order);
            }
        });


        holder.btnProcessed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(activity,"dash_bt_processed");
                lastOrderListItemInterface.processOrder(order);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty list.
        return orders != null ? orders.size() : 0;
    }

    /**
     * The list is replaced without a notify call; the caller must notify the adapter so the rows
     * refresh.
     */
    public void changeOrder(List<Order> orders) {
        this.orders = orders;
    }
}
