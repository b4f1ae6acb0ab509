/*
 * Carries an order confirmation with its estimated delivery time, message, status, delivery method
 * and comment, each under the JSON key named in its @SerializedName.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class OrderConfirm {

    @SerializedName("order_id")
    public long orderId;

    @SerializedName("delivery_time")
    public long estimatedTime;

    @SerializedName("message")
    public  String message;

    @SerializedName("status")
    public String status;

    @SerializedName("delivery_method")
    public  String deliverymethod;

    @SerializedName("comment")
    public String comment;


}
