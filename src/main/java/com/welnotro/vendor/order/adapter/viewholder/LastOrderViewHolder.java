/*
 * Holds the views of one order card so an adapter can fill them without repeated lookups. The
 * constructor resolves each view once by id from the inflated item view: the restaurant name,
 * time, details, price, status, reference, address and customer details text views, plus the card
 * container and the reject and processed buttons. findViewById returns null for any id missing
 * from the inflated layout, which then fails when that field is used.
 */
package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotro.vendor.R;

public class LastOrderViewHolder extends RecyclerView.ViewHolder {

    public TextView tvRestaurantName;
    public CardView cvOrderContainer;
    public TextView tvOrderTime;
    public TextView tvOrderDetail;
    public TextView tvOrderPrice;
    public TextView tvOrderStatus;
    public TextView tvOrderRef;
    public TextView tvOrderAddress;
    public TextView tvCustomerDetails;
    public Button btnReject;
    public Button btnProcessed;

    /**
     * The layout passed in must contain all eleven ids, since each field is cast to TextView,
     * CardView or Button.
     */
    public LastOrderViewHolder(View itemView) {
        super(itemView);
        tvRestaurantName = (TextView) itemView.findViewById(R.id.tv_restaurant_name);
        cvOrderContainer = (CardView) itemView.findViewById(R.id.cv_order_container);
        tvOrderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
        tvOrderDetail = (TextView) itemView.findViewById(R.id.tv_order_details);
        tvOrderPrice = (TextView) itemView.findViewById(R.id.tv_price);
        tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
        tvOrderRef = (TextView) itemView.findViewById(R.id.tv_order_ref);
        btnReject = (Button) itemView.findViewById(R.id.btn_reject_order);
        btnProcessed = (Button) itemView.findViewById(R.id.btn_processed_order);
        tvOrderAddress = (TextView) itemView.findViewById(R.id.tv_order_address);
        tvCustomerDetails = (TextView) itemView.findViewById(R.id.tv_customer_details);
    }
}
