/*
 * Shows the products of one Order as list rows. onCreateViewHolder inflates order_product_item,
 * and onBindViewHolder fills each row's quantity, name and price from the product at that
 * position. getItemCount sizes the list from the same order. changeOrders swaps the order that
 * both of them read.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderProduct;
import com.welnotro.vendor.order.adapter.viewholder.OrderProductItemViewHolder;

public class OrderProductListAdapter extends RecyclerView.Adapter<OrderProductItemViewHolder> {

    Activity activity;
    LayoutInflater inflater;
    Order order;

    public OrderProductListAdapter(Activity activity, Order order) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.order = order;
    }


    @Override
    public OrderProductItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
       return new OrderProductItemViewHolder(inflater.inflate(R.layout.order_product_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(OrderProductItemViewHolder viewHolder, int position) {
        OrderProduct model = order.getProducts().get(position);

        String productText = model.getName();
        String orderOptionText = model.getMultiLineOrderOptionText();
        // The option text goes on its own line only when it is longer than two characters. For
        // example, "ab" is dropped, while "abc" gives "Name\nabc".
        if (orderOptionText.length() > 2){
            productText = productText+"\n"+orderOptionText;
        }
        // Appending "" turns the quantity into a String, because setText given an int reads it as
        // a string resource id.
        viewHolder.tvOrderQuantity.setText(model.getQuantity()+"");
        viewHolder.tvOrderProduct.setText(productText);
        viewHolder.tvOrderPrice.setText(model.getPriceString());

    }

    @Override
    public int getItemCount() {
        // Returns 0 when the order or its product list is null, so an adapter built without an
        // order shows an empty list.
        return order!=null?(order.getProducts()!=null?order.getProducts().size():0):0;

    }

    public void changeOrders(Order order)
    {
        // Only the reference changes here; rows are rebound from the new order once RecyclerView
        // is notified of a change.
        this.order = order;
    }
}
