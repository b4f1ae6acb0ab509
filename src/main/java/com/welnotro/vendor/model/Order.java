/*
 * Represents one order as Gson reads it from the server and as ORMLite stores it in the Order
 * table, keyed by id. The nested user, vendor, location and product wrappers are stored as
 * serialized blobs, which is why those wrapper types implement Serializable. Timestamps are kept
 * in seconds, and several getters multiply them by 1000 to give milliseconds. Fields without
 * @DatabaseField live only in memory and come back at their defaults after a reload.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "Order")
public class Order implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Primary key of the table, filled from the JSON "order_id".
     */
    @SerializedName("order_id")
    @DatabaseField(id = true, unique = true)
    long id;

    @DatabaseField
    String name;

    @SerializedName("vendor_order_ref")
    @DatabaseField
    String orderId;

    @SerializedName("order_code")
    @DatabaseField
    String pin;

    /**
     * Starts as an empty string, which stays in place when the JSON has no contact_number key.
     */
    @SerializedName("contact_number")
    @DatabaseField
    String phoneNum ="";

    @SerializedName("status")
    @DatabaseField
    String orderStatus;

    @SerializedName("value")
    @DatabaseField
    double price;


    @SerializedName("online_payment")
    @DatabaseField
    double onlinePayment;

    @SerializedName("wallet_used")
    @DatabaseField
    double walletUsed;

    @DatabaseField
    long waitTime;

    /**
     * Stored as one serialized blob; getProducts and setProducts reach the list held inside it.
     */
    @SerializedName("products")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    OrderProductResponse products;

    @SerializedName("vendor_id")
    @DatabaseField
    long vendorId;

    @SerializedName("employee_id")
    @DatabaseField
    long userId;

    @SerializedName("quantity")
    @DatabaseField
    int quantity;

    @SerializedName("confirmed_at")
    @DatabaseField
    long confirmedAt;

    @SerializedName("estimated_delivery_time")
    @DatabaseField
    long estimatedDeliveryTime;

    @SerializedName("processed_at")
    @DatabaseField
    long processedAt;

    @SerializedName("delivered_at")
    @DatabaseField
    long deliveredAt;

    @SerializedName("created_at")
    @DatabaseField
    long createdAt;

    @SerializedName("cgst")
    @DatabaseField
    public double cgst;

    @DatabaseField
    public String cardCode;


    @SerializedName("sgst")
    @DatabaseField
    public double sgst;

    @SerializedName("updated_at")
    @DatabaseField
    long updatedAt;

    @SerializedName("vendor_name")
    @DatabaseField
    String vendorName;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public OrderVendorReposne vendor;

    @SerializedName("is_buffet")
    @DatabaseField
    int isBuffet;

    @SerializedName("container_charge")
    public double containerCharge;

    @SerializedName("delivery_charge")
    public double deliveryCharge;


    @SerializedName("user")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public OrderUserResponse employee;
    @SerializedName("location")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public OrderLocationResponse locationResponse;

    public OrderLocationResponse getLocationResponse() {
        return locationResponse;
    }

    public void setLocationResponse(OrderLocationResponse locationResponse) {
        this.locationResponse = locationResponse;
    }

    @SerializedName("vat")
    public double tax;

    @SerializedName("service_tax")
    public double serviceTax;

    @SerializedName("comment")
    @DatabaseField
    String comments;

    @SerializedName("delivery_method")
    String deliverymethod;

    public double getWalletUsed() {
        return walletUsed;
    }

    /**
     * Formats with two decimals after a rupee sign, so 45.5 gives "₹ 45.50"; the default locale
     * picks the decimal separator.
     */
    public String getWalletUsedString() {
        return String.format("₹ %.2f", walletUsed);
    }

    /**
     * Takes an int and widens it into the double field, so passing 12 stores 12.0.
     */
    public void setWalletUsed(int walletUsed) {
        this.walletUsed = walletUsed;
    }

    public double getOnlinePayment() {
        return onlinePayment;
    }

    public String getOnlinePaymentString() {
        return String.format("₹ %.2f", onlinePayment);
    }

    public void setOnlinePayment(int onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    public long getId() {
        return id;
    }

    public Order setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        // Reads the user's name from the nested employee wrapper, not from the name field; with no
        // employee it returns "". When employee is set, employee.user must be non-null.
        return (employee==null)?"":employee.user.name;
    }

    public Order setName(String name) {
        this.name = name;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public Order setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getPin() {
        return pin;
    }

    public Order setPin(String pin) {
        this.pin = pin;
        return this;
    }

    public String getOrderStatus() {

        // A missing status is set to "new" in the field itself, so later reads see "new" too.
        if (orderStatus == null) orderStatus = "new";

        return orderStatus;
    }

    public Order setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
        return this;
    }

    public double getPrice() {
        return price;
    }

    public int getPriceInt() {
        // Truncates toward zero, so 149.99 gives 149.
        Double nf = new Double(price);
        return nf.intValue();
    }

    public String getPriceString() {
        return String.format("₹ %.2f", price);
    }

    public Order setPrice(double price) {
        this.price = price;
        return this;
    }

    /**
     * Adds the amount of one unit and counts it, so price 100 and quantity 2 become 140 and 3
     * after addPrice(40); removePrice undoes one such step.
     */
    public Order addPrice(double priceToAdd) {
        this.price = this.price + priceToAdd;
        quantity++;
        return this;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public ArrayList<OrderProduct> getProducts() {
        // Callers never get null: if the wrapper or its list is null, the method returns a new
        // empty list that is not stored, so adding to it changes nothing.
        return (products == null) ? new ArrayList<OrderProduct>() :
                (products.products == null) ? new ArrayList<OrderProduct>() :
                        products.products;
    }

    public Order setProducts(ArrayList<OrderProduct> products) {
        // Creates the wrapper on first use so the list has somewhere to be held.
        if (this.products == null) this.products = new OrderProductResponse();

        this.products.products = products;
        return this;
    }

    public long getVendorId() {
        return vendorId;
    }

    public Order setVendorId(long vendorId) {
        this.vendorId = vendorId;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getConfirmedAt() {
        return confirmedAt;
    }

    public long getConfirmedAtMillies() {
        // confirmedAt holds seconds, and multiplying by 1000 gives milliseconds, so 1500 becomes
        // 1500000.
        return this.confirmedAt * 1000;
    }

    public void setConfirmedAt(long confirmedAt) {
        this.confirmedAt = confirmedAt;
    }

    public long getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public long getEstimatedDeliveryTimeInMillis() {
        return estimatedDeliveryTime * 1000;
    }

    public void setEstimatedDeliveryTime(long estimatedDeliveryTime) {
        this.estimatedDeliveryTime = estimatedDeliveryTime;
    }

    public long getProcessedAt() {
        // Unlike getConfirmedAt and getCreatedAt, this getter already returns milliseconds, while
        // setProcessedAt stores the raw value, so a value read back after setting it is 1000 times
        // larger.
        return processedAt * 1000;
    }

    public void setProcessedAt(long processedAt) {
        this.processedAt = processedAt;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public void setDeliveredAt(long deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getCreatedAtMillis() {
        return createdAt * 1000;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getVendorName() {
        // Recomputes the name from the vendor wrapper on every call and overwrites the field, so a
        // value given to setVendorName is replaced; when vendor is set, vendor.vendor must be
        // non-null.
        if (vendor == null)
            vendorName = "";
        else
            vendorName = vendor.vendor.getUserName();
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public int getIsBuffet() {
        return isBuffet;
    }

    public void setIsBuffet(int isBuffet) {
        this.isBuffet = isBuffet;
    }

    public Order removePrice(double priceToSubtract) {
        this.price = this.price - priceToSubtract;
        quantity--;
        return this;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCustomerName() {
        // Joins the user's name and user name with a space, or gives "" when there is no employee.
        return (employee == null) ? "" : employee.user.getName() + " " + employee.user.getUserName();
    }

    public String getCreatedAtString() {
        // Formats in the default time zone and locale; createdAt is multiplied by 1000 because
        // Date takes milliseconds.
        String DATE_FORMAT = "dd/MMM HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(new Date(this.getCreatedAt() * 1000));
    }

    public String getProductItemList() {
        String itemDetail = "";
        if (products != null && products.products != null) {
            StringBuffer stringBuffer = new StringBuffer("");

            // Each product becomes its name, the quantity in brackets and a newline, so the list
            // reads "Tea(2)\nSamosa(1)\n"; no products give "".
            for (OrderProduct p : products.products) {
                stringBuffer.append(p.getName());
                stringBuffer.append('(');
                stringBuffer.append(p.getQuantity());
                stringBuffer.append(')');
                stringBuffer.append('\n');
            }

            itemDetail = stringBuffer.toString();
        }

        return itemDetail;
    }

    public String getComments() {
        // Newlines become spaces so the comment fits on one line, and a null comment gives "".
        return (comments == null) ? "" : comments.replace('\n', ' ');
    }


    public double getContainerCharge() {
        return containerCharge;
    }

    /**
     * Returns the same tax field as getTax.
     */
    public double getVat() {
        return tax;
    }


    public void setContainerCharge(double containerCharge) {
        this.containerCharge = containerCharge;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public double getCgst() {
        return cgst;
    }

    public double getSgst() {
        return sgst;
    }

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }
    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

}
