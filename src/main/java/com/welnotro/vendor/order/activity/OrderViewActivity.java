/*
 * Shows one order passed in the launching intent, refreshes it from the server on each resume, and
 * lets the vendor close it out. Status changes (delivered, processed, not collected, rejected) are
 * queued through OrderStatusService and mirrored into the local store through DbHandler; most of
 * these paths then set RESULT_OK with the order id and finish. Which action buttons appear depends
 * on the screen that opened the activity, the order status, the app config and the
 * "isBuffetAvailable" preference, and updateOrderView recomputes them whenever the order is
 * redrawn. Printing goes either to PrinterUtils for a POS printer or to a background
 * PrinterConnect task over Bluetooth, using the MAC address saved in preferences. The activity
 * joins the application bus between onResume and onPause, so new-order events are only handled
 * while it is in the foreground.
 */
package com.welnotro.vendor.order.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.analogics.thermalAPI.Bluetooth_Printer_2inch_ThermalAPI;
import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.crashlytics.android.answers.CustomEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.config.VendorConfig;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderProduct;
import com.welnotro.vendor.model.OrderResponse;
import com.welnotro.vendor.model.QueuedOrder;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.OrderReviewFragment;
import com.welnotro.vendor.order.adapter.OrderProductSummaryListAdapter;
import com.welnotro.vendor.order.fragment.CartCancelDialog;
import com.welnotro.vendor.order.service.OrderService;
import com.welnotro.vendor.order.service.OrderStatusService;
import com.welnotro.vendor.util.AppUtils;
import com.welnotro.vendor.util.ApplicationConstants;
import com.welnotro.vendor.util.CardUtil;
import com.welnotro.vendor.util.EventUtil;
import com.welnotro.vendor.util.PrinterUtils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the review fragment's listener: when a fragment reports back, it is removed and the next
 * order in the remaining list is shown.
 */
public class OrderViewActivity extends AppCompatActivity implements OrderReviewFragment.OnFragmentInteractionListener {

    RecyclerView rvProductList;
    OrderProductSummaryListAdapter productListAdapter;
    TextView tvOrderStatus;
    TextView tvOrderRef;
    TextView tvEmployeeName;
    TextView tvComments;
    TextView tvOrderCreatedTime;
    TextView tvOrderReadyTime;
    TextView tvTotalAmount;
    Button btDeliver;
    Button btProcessed;
    Button btNoPickUp;
    LinearLayout llOnlineContainer;
    /**
     * The order on screen. updateOrderView replaces it with the server copy, so later button
     * actions and prints use the most recently loaded version.
     */
    Order order;
    OrderReviewFragment orderReviewFragment;
    VendorConfig vendorConfig;
    Button btCancel;
    private TextView tvPrinterNotPresent;
    /**
     * Taken from the "deliveryMethod" extra and stored in the QueuedOrder written when the order
     * is delivered.
     */
    String deliveryMode;
    private Button btOrderPrint;
    /**
     * Side length in pixels of the QR bitmap; it is used for both the width and the height passed
     * to the encoder.
     */
    private static final int WIDTH = 200;
    TextView tvWalletUsed;
    TextView tvPaidOnline;
    ProgressBar pbOrderView;
    private LinearLayout llCgst;
    private LinearLayout llSgst;
    private TextView tvCgst;
    private TextView tvSgst;
    private TextView tvVat;
    private TextView tvServiceTax;
    private LinearLayout llVat;
    private LinearLayout llServiceTax;
    private TextView tvContainerCharge;
    private LinearLayout llContainerCharge;
    private TextView tvDeliveryCharge;
    private LinearLayout llDeliveryCharge;


    private PendingIntent mPendingIntent;
    private NdefMessage mNdefPushMessage;
    protected NfcAdapter mNfcAdapter;


    /**
     * Bluetooth printer address. It is re-read from the "printerMac" preference on every resume
     * and is null when none was ever saved.
     */
    private String macNumber;

    // screen that opened this activity
    String parentScreen;


    //*************** Printer Code ******************//
    AnalogicsThermalPrinter conn = new AnalogicsThermalPrinter();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Request code sent with the system enable-Bluetooth dialog started by checkBlueToothState.
     */
    private int REQUEST_ENABLE_BT = 1;

    //*************** Printer Code *****************//


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate binds every view first, because the visibility setters and updateOrderView
        // below write to these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_view);

        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        tvOrderCreatedTime = (TextView) findViewById(R.id.tv_order_time);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        btDeliver = (Button) findViewById(R.id.bt_change_deliver);
        tvComments = (TextView) findViewById(R.id.tv_comments);
        btProcessed = (Button) findViewById(R.id.bt_processed);
        btNoPickUp = (Button) findViewById(R.id.bt_no_pick_up);
        btCancel = (Button) findViewById(R.id.bt_order_cancel);
        btOrderPrint = (Button) findViewById(R.id.bt_order_print);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        tvOrderRef = (TextView) findViewById(R.id.tv_order_ref);
        tvEmployeeName = (TextView) findViewById(R.id.tv_order_customer_id);
        tvPrinterNotPresent = (TextView) findViewById(R.id.tv_printer_not_connected);
        tvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        tvWalletUsed = (TextView) findViewById(R.id.tv_wallet_amount);
        tvPaidOnline = (TextView) findViewById(R.id.tv_total_online);
        llOnlineContainer = (LinearLayout) findViewById(R.id.ll_tv_total_online_container);
        llCgst = (LinearLayout) findViewById(R.id.ll_cgst);
        llSgst = (LinearLayout) findViewById(R.id.ll_sgst);
        tvCgst = (TextView) findViewById(R.id.tv_cgst_amount);
        tvSgst = (TextView) findViewById(R.id.tv_sgst_amount);
        pbOrderView = (ProgressBar) findViewById(R.id.pb_order_view);
        tvVat = (TextView) findViewById(R.id.tv_vat_amount);
        tvServiceTax = (TextView) findViewById(R.id.tv_service_tax_amount);
        llVat = (LinearLayout) findViewById(R.id.ll_vat);
        llServiceTax = (LinearLayout) findViewById(R.id.ll_service_tax);
        tvContainerCharge = (TextView) findViewById(R.id.tv_container_charge_amount);
        llContainerCharge = (LinearLayout) findViewById(R.id.ll_container_charge);
        tvDeliveryCharge= (TextView) findViewById(R.id.tv_delivery_amount);
        llDeliveryCharge = (LinearLayout) findViewById(R.id.ll_delivery_charge);

        // The print button is removed whenever the config disallows printing, before any order
        // data is read.
        MainApplication mainApplication = (MainApplication) getApplication();
        if (!mainApplication.getConfig().is_print_allowed())
            btOrderPrint.setVisibility(View.GONE);


        // The order must be a Serializable extra. Without it the activity finishes and returns
        // before any listener is set, since every later step dereferences order.
        order = (Order) getIntent().getSerializableExtra("order");
        deliveryMode = getIntent().getStringExtra("deliveryMethod");
        parentScreen = getIntent().getStringExtra("parentScreen");
        if (order != null) {
            updateProductList(order.getProducts());
        } else {
            finish();
            return;
        }

        // Each setter applies its own conditions, so VISIBLE here is only a request. For example,
        // the processed button still ends up GONE unless parentScreen is "orderView".
        setCancelButtonVisiblity(View.GONE);
        setNoPickUpButtonVisibilty(View.GONE);
        setProcessedButtonVisibilty(View.VISIBLE);
        setDeliverButtonVisibilty(View.VISIBLE);

        // Placeholder label that is replaced as soon as updateOrderView runs a few lines below.
        tvOrderStatus.setText("Waiting");
        vendorConfig = mainApplication.getVendorConfig();


        btOrderPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                printOrder(order);
            }
        });

        // Delivering queues the status and calls finish(). finish() only schedules the close, so
        // the print below still runs when the buffet preference is set or this vendor is on the
        // config's print list.
        btDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logEvent(new CustomEvent("order_delivered"));
                updateOrderStatusOffline(order.getId(), "delivered");

                if (getSharedPreferences("sh_pref", MODE_PRIVATE).getBoolean("isBuffetAvailable", false)
                        || isVendorAllowedToPrint()) {
                    printOrder(order);

                }
            }
        });

        // Queues "processed" with an empty message and time 0, then closes the screen.
        btProcessed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(getApplicationContext(), "order_dtl_bt_processed");
                OrderStatusService orderStatusService = new OrderStatusService();
                orderStatusService.addStatusUpdateToQueue(order.getId(), "processed", "", 0, getApplicationContext());
                finish();
            }
        });
        // The deliver button is hidden again after its listener is attached. updateOrderView below
        // decides its final state from the order status.
        setDeliverButtonVisibilty(View.GONE);

        btNoPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrderNoPickupPopup();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(getApplicationContext(), "order_dtl_bt_reject");
                showCancelPopup();
            }
        });


        // The Bluetooth check runs only when printing is allowed and the build targets a Bluetooth
        // printer. It may open the system dialog asking the user to turn Bluetooth on.
        if (mainApplication.getConfig().is_print_allowed() && UrlConstant.PRINTER == UrlConstant.Printer.BLUETOOTH) {
            checkBlueToothState();
        }

        // Draws the intent's copy immediately. onResume then fetches a fresh copy and redraws.
        updateOrderView(order, false);

        // The bar is shown again by updateOrderDetail while the server copy loads.
        pbOrderView.setVisibility(View.GONE);
    }

    /**
     * Reads the logged-in "user_id" (0 when absent) and checks whether the config's
     * deliver_print_vendors list contains it. The long is boxed to a Long for the lookup.
     */
    private boolean isVendorAllowedToPrint() {
        long vendorId = getSharedPreferences("sh_pref", MODE_PRIVATE).getLong("user_id", 0);
        return AppUtils.getConfig(this).getDeliver_print_vendors().contains(vendorId);
    }

    /**
     * For POS, the order is handed to PrinterUtils.storeOrder. For Bluetooth, it is formatted to
     * text and sent through a PrinterConnect task using macNumber. Any exception is printed and
     * swallowed, so a print failure never stops the calling action.
     */
    private void printOrder(Order order) {
        try {
            switch (UrlConstant.PRINTER) {
                case POS:
                    PrinterUtils.storeOrder(order, this);
                    break;
                case BLUETOOTH:
                    connectprinter(macNumber, PrinterUtils.OrderFormat(order));
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the default NFC adapter and only logs whether it is enabled. It then prepares a
     * PendingIntent that reopens this activity with SINGLE_TOP, so tag intents arrive in
     * onNewIntent, and an NDEF message holding one English text record.
     */
    private void setupNfcAdapter() {
        // Check for available NFC Adapter
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            Log.d("hb", "nfc enabled");
        } else {
            Log.d("hb", "nfc disabled");
        }

        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Create a Ndef Message
        mNdefPushMessage = new NdefMessage(new NdefRecord[]{
                CardUtil.newTextRecord("Message from NFC Reader", Locale.ENGLISH, true)});
    }

    /**
     * Asks for confirmation before closing an uncollected order. On confirm it logs an event,
     * stores "not collected" locally, then queues the status and finishes through
     * updateOrderStatus. onCancel does nothing, so dismissing the dialog leaves the order
     * unchanged.
     */
    private void showOrderNoPickupPopup() {
        CartCancelDialog cartCancelDialog = CartCancelDialog.newInstance("Customer did not pick up", "Do you really want to close this order", 1, null, new CartCancelDialog.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(int code, Object object) {
                EventUtil.logEvent(new CustomEvent("order_not_collected"));
                updateOrderInLocal(order.getId(), "not collected");
                updateOrderStatus(order.getId(), "not collected", "", 0);
            }

            @Override
            public void onCancel(int code, Object object) {
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        cartCancelDialog.show(fragmentManager, "cancel_order");
    }

    /**
     * On confirm the order is queued as "rejected" with the message "Not Available".
     * updateOrderInLocal then deletes it from the local store because rejected orders are not
     * kept.
     */
    private void showCancelPopup() {
        CartCancelDialog cartCancelDialog = CartCancelDialog.newInstance("Reject Order", "Do you really want to cancel this order", 1, null, new CartCancelDialog.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(int code, Object object) {
                updateOrderStatus(order.getId(), "rejected", "Not Available", 0);
            }

            @Override
            public void onCancel(int code, Object object) {

            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        cartCancelDialog.show(fragmentManager, "cancel_order");
    }

    /**
     * The requested visibility is honoured only when opened from "orderAction" or "orderView" and
     * the config allows employee cancellation; every other case forces GONE. For example,
     * parentScreen "orderView" with employee_cancel_order false gives GONE even when VISIBLE is
     * requested.
     */
    private void setCancelButtonVisiblity(int visiblity) {
        boolean employeeCancelable = AppUtils.getConfig(this).isEmployee_cancel_order();

        if (parentScreen != null && (parentScreen.equalsIgnoreCase("orderAction") || parentScreen.equalsIgnoreCase("orderView"))) {
            if (employeeCancelable)
                btCancel.setVisibility(visiblity);
            else
                btCancel.setVisibility(View.GONE);
        } else
            btCancel.setVisibility(View.GONE);
    }

    /**
     * Only an activity opened from "orderView" can show the processed button.
     */
    private void setProcessedButtonVisibilty(int visiblity) {
        if (parentScreen != null && parentScreen.equalsIgnoreCase("orderView"))
            btProcessed.setVisibility(visiblity);
        else
            btProcessed.setVisibility(View.GONE);
    }

    /**
     * Requires order to be non-null, which onCreate guarantees by returning early. With the buffet
     * preference false, the button follows the request only when opened from "orderView", the
     * status is "processed" and the current time is past confirmedAtMillies. For example,
     * confirmed at T and now T+1 ms shows it. With the preference true the last condition fails,
     * so the button is GONE.
     */
    private void setNoPickUpButtonVisibilty(int visiblity) {
        // shown only for processed orders
        Calendar currentCal = Calendar.getInstance();
        long currentTime = currentCal.getTimeInMillis();
        SharedPreferences sharedPreferences = getSharedPreferences("sh_pref", MODE_PRIVATE);
        // in buffet mode the current time is shifted back by 30 minutes
        if (sharedPreferences.getBoolean("isBuffetAvailable", false))
            currentTime -= 30 * 60 * 1000;

        if (parentScreen != null &&
                parentScreen.equalsIgnoreCase("orderView") &&
                currentTime > order.getConfirmedAtMillies() &&
                order.getOrderStatus().equalsIgnoreCase("processed") &&
                !sharedPreferences.getBoolean("isBuffetAvailable", false))
            btNoPickUp.setVisibility(visiblity);
        else
            btNoPickUp.setVisibility(View.GONE);
    }

    /**
     * The requested visibility is applied only when parentScreen is "orderAction". Every other
     * case, with or without a deliveryMode, yields GONE.
     */
    private void setDeliverButtonVisibilty(int visiblity) {
        if (parentScreen != null && parentScreen.equalsIgnoreCase("orderAction"))
            btDeliver.setVisibility(visiblity);
        else if (deliveryMode != null && !deliveryMode.trim().isEmpty()) {
            btDeliver.setVisibility(View.GONE);
        } else
            btDeliver.setVisibility(View.GONE);
    }

    /**
     * Acts only for "delivered". It sets the result before finish() so the caller receives the
     * order id, queues a QueuedOrder carrying deliveryMode, removes the order from the local
     * store, and starts OrderStatusService to send the queued status.
     */
    private void updateOrderStatusOffline(long orderId, String orderStatus) {
        if (orderStatus.equalsIgnoreCase("delivered")) {
            if (!DbHandler.isStarted())
                DbHandler.start(this);
            Intent intent = new Intent();
            intent.putExtra("orderId", order.getId());
            setResult(RESULT_OK, intent);
            DbHandler dbHandler = DbHandler.getDbHandler(this);
            dbHandler.addQueuedOrder(new QueuedOrder(orderId, deliveryMode, "delivered", ""));
            updateOrderInLocal(orderId, orderStatus);

            Intent deliverServiceIntent = new Intent(this, OrderStatusService.class);
            startService(deliverServiceIntent);
            finish();
        }
    }

    /**
     * Queues the status with OrderStatusService, hides the deliver and processed buttons, returns
     * RESULT_OK with the order id, updates the local copy and closes the screen. The queued id is
     * taken from the held order, not from the orderId argument.
     */
    private void updateOrderStatus(Long orderId, String orderStatus, String message, long time) {
        OrderStatusService orderStatusService = new OrderStatusService();
        orderStatusService.addStatusUpdateToQueue(order.getId(), orderStatus, message, time, getApplicationContext());
        setDeliverButtonVisibilty(View.GONE);
        setProcessedButtonVisibilty(View.GONE);
        Intent intent = new Intent();
        intent.putExtra("orderId", order.getId());
        setResult(RESULT_OK, intent);
        updateOrderInLocal(orderId, orderStatus);
        finish();

    }

    /**
     * DbHandler is started on first use. "delivered" and "rejected" orders are deleted from the
     * local store; any other status, such as "not collected", is written onto the stored row.
     */
    private void updateOrderInLocal(Long orderId, String orderStatus) {
        if (!DbHandler.isStarted())
            DbHandler.start(this);
        DbHandler dbHandler = DbHandler.getDbHandler(this);
        if ("delivered".equalsIgnoreCase(orderStatus) || "rejected".equalsIgnoreCase(orderStatus))
            dbHandler.deleteOrderFor(orderId);
        else
            dbHandler.updateOrderStatus(orderId, orderStatus);
    }

    /**
     * Bus registration here is paired with unregister in onPause. The MAC is reloaded on every
     * resume so a printer chosen elsewhere is picked up, and in buffet mode the not-connected
     * warning starts hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.bus.register(this);
        updateOrderDetail();
        macNumber = getMacNumber();
        if (getSharedPreferences("sh_pref", MODE_PRIVATE).getBoolean("isBuffetAvailable", false))
            hidePrinterNotConnected();
    }

    /**
     * In buffet mode the shared printer connection is closed whenever the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.bus.unregister(this);

        if (getSharedPreferences("sh_pref", MODE_PRIVATE).getBoolean("isBuffetAvailable", false))
            diConnectPrinter();
    }

    /**
     * setIntent makes getIntent return the newest intent, which matters when SINGLE_TOP delivers
     * an NFC intent to the running instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // for foreground reader mode
        setIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
        }
    }

    /**
     * Fetches the order detail and redraws it. On error only the progress bar is hidden, so the
     * previously drawn order stays on screen.
     */
    private void updateOrderDetail() {
        pbOrderView.setVisibility(View.VISIBLE);
        // The three segments after the id are 0 here and 1 in updateOrder.
        String url = UrlConstant.ORDER_DETAIL + order.getId() + "/0/0/0";
        SimpleHttpAgent<OrderResponse> orderResponseSimpleHttpAgent = new SimpleHttpAgent<>(this, url, new ResponseListener<OrderResponse>() {
            @Override
            public void response(OrderResponse responseObject) {
                pbOrderView.setVisibility(View.GONE);
                // Shows the order the server sent; without one the held order is redrawn.
                updateOrderView(responseObject != null && responseObject.order != null ? responseObject.order : order, false);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                pbOrderView.setVisibility(View.GONE);
            }
        }, OrderResponse.class);
        orderResponseSimpleHttpAgent.get();
    }

    /**
     * The first call creates and attaches the adapter. Later calls reuse it, swap the list and
     * refresh every row.
     */
    private void updateProductList(ArrayList<OrderProduct> products) {
        if (productListAdapter == null) {
            productListAdapter = new OrderProductSummaryListAdapter(this, products);
            rvProductList.setAdapter(productListAdapter);
        } else {
            productListAdapter.changeProducts(products);
            productListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Encodes str as a WIDTH×WIDTH QR code and returns null when the encoder rejects the
     * arguments; a WriterException is passed up to the caller. Pixels are laid out row by row at
     * index y*w+x, so with w = 200 the module at x=3, y=2 lands at index 403, black when set and
     * white otherwise.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        Bitmap bitmap = null;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }


    /**
     * Re-checks the order after ORDER_POLL_TIMEOUT (3000 ms). Together with updateOrder this repeats while
     * the status stays "new" or the request fails.
     */
    public void updateOrderAfterTimeout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateOrder();
            }
        }, ApplicationConstants.ORDER_POLL_TIMEOUT);
    }


    /**
     * Polls the detail URL ending in "/1/1/1". Any status other than "new" is shown, with
     * "processed" shown as "Out For Delivery". "new" or a request error schedules another check
     * through updateOrderAfterTimeout. A null response ends the polling without changing the
     * label.
     */
    public void updateOrder() {

        String url = UrlConstant.ORDER_DETAIL + order.getId() + "/1/1/1";
        SimpleHttpAgent<OrderResponse> orderSimpleHttpAgent = new SimpleHttpAgent<OrderResponse>(this, url, new ResponseListener<OrderResponse>() {
            @Override
            public void response(OrderResponse responseObject) {
                if (responseObject != null) {
                    if (!responseObject.order.getOrderStatus().equalsIgnoreCase("new"))
                        if (responseObject.order.getOrderStatus().equalsIgnoreCase("processed"))
                            tvOrderStatus.setText("Out For Delivery");
                        else
                            tvOrderStatus.setText(responseObject.order.getOrderStatus());
                    else
                        updateOrderAfterTimeout();
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                updateOrderAfterTimeout();
            }
        }, OrderResponse.class);

        orderSimpleHttpAgent.get();
    }

    /**
     * Replaces the held order and redraws labels, charge rows and buttons. closeOnComplete is not
     * read here.
     */
    private void updateOrderView(Order order, boolean closeOnComplete) {
        this.order = order;
        if (order.getOrderStatus().equalsIgnoreCase("processed"))
            tvOrderStatus.setText("Out For Delivery");
        else
            tvOrderStatus.setText(order.getOrderStatus());
        tvComments.setText(order.getComments());
        tvTotalAmount.setText(order.getPriceString());
        tvWalletUsed.setText(order.getWalletUsedString());
        tvPaidOnline.setText(order.getOnlinePaymentString());


        llVat.setVisibility(View.GONE);
        llServiceTax.setVisibility(View.GONE);
        // VAT and service-tax rows are always hidden, and both values are set to 0 on the held
        // order object, so it carries 0 for them from here on, including when it is printed.
        order.setTax(0);
        order.setServiceTax(0);

        // Tax rows appear only for amounts above 0 and get a rupee-sign prefix. The container and
        // delivery charge rows below show the bare number.
        if (order.getCgst() > 0) {
            llCgst.setVisibility(View.VISIBLE);
            tvCgst.setText("\u20B9 " + order.getCgst());
        } else
            llCgst.setVisibility(View.GONE);

        if (order.getSgst() > 0) {
            llSgst.setVisibility(View.VISIBLE);
            tvSgst.setText("\u20B9 " + order.getSgst());
        } else
            llSgst.setVisibility(View.GONE);


        if (order.getContainerCharge() > 0) {
            llContainerCharge.setVisibility(View.VISIBLE);
            tvContainerCharge.setText("" + order.getContainerCharge());
        } else
            llContainerCharge.setVisibility(View.GONE);

        if (order.getDeliveryCharge() > 0 ) {
            llDeliveryCharge.setVisibility(View.VISIBLE);
            tvDeliveryCharge.setText("" + order.getDeliveryCharge());
        } else
            llDeliveryCharge.setVisibility(View.GONE);


        tvOrderRef.setText(order.getOrderId());

        // The name is set only when non-empty, so an empty name leaves whatever text the view
        // already had. getCustomerName must not return null.
        if (!order.getCustomerName().isEmpty()) {
            tvEmployeeName.setText(order.getCustomerName());
        }
        tvOrderCreatedTime.setText(order.getCreatedAtString());

        // The switch compares exact strings, unlike the case-insensitive label check above, so a
        // status such as "Processed" falls to the default branch. Only "confirmed" requests the
        // cancel button, and only "processed" requests the no-pickup button.
        switch (order.getOrderStatus()) {
            case "new":
                setDeliverButtonVisibilty(View.VISIBLE);
                break;
            case "rejected":
                setDeliverButtonVisibilty(View.GONE);
                setProcessedButtonVisibilty(View.GONE);
                break;
            case "payment_failed":
                setDeliverButtonVisibilty(View.GONE);
                setProcessedButtonVisibilty(View.GONE);
                break;
            case "payment_pending":
                setDeliverButtonVisibilty(View.GONE);
                setProcessedButtonVisibilty(View.GONE);
                break;
            case "delivered":
                setDeliverButtonVisibilty(View.GONE);
                setProcessedButtonVisibilty(View.GONE);
                break;
            case "processed":
                setDeliverButtonVisibilty(View.VISIBLE);
                setProcessedButtonVisibilty(View.GONE);
                setCancelButtonVisiblity(View.GONE);
                setNoPickUpButtonVisibilty(View.VISIBLE);
                break;
            case "confirmed":
                setCancelButtonVisiblity(View.VISIBLE);
                setDeliverButtonVisibilty(View.VISIBLE);
                setProcessedButtonVisibilty(View.VISIBLE);
                break;
            default:
                setDeliverButtonVisibilty(View.VISIBLE);
                break;

        }

        // Applied after the switch so buffet mode hides the processed button even for a
        // "confirmed" order.
        if (getSharedPreferences("sh_pref", MODE_PRIVATE).getBoolean("isBuffetAvailable", false))
            setProcessedButtonVisibilty(View.GONE);

    }


    /**
     * Receives new orders from the application bus, which this activity is registered on only
     * between onResume and onPause.
     */
    public void onNewOrderEvent(NewOrderEvent event) {
        showOrderAcceptDialogsFor(event.orders);
    }

    /**
     * Starts OrderService once there are no more new orders waiting to be shown.
     */
    private void startOrderService() {
        Intent intent = new Intent(this, OrderService.class);
        startService(intent);
    }

    public void updateListeners() {

    }

    private void showOrderFragment(Order showedOrder, List<Order> duplicateOrderList) {
    }

    /**
     * Takes the first order, removes it from the caller's list and passes the shortened list
     * along. For example, [A, B] shows A with [B]; when that fragment reports back, B is shown
     * with []; the empty list then starts OrderService. A null list takes the same path as an
     * empty one.
     */
    protected void showOrderAcceptDialogsFor(List<Order> orders) {
        if (orders != null && orders.size() > 0) {
            Order newOrder = orders.get(0);
            orders.remove(0);
            showOrderFragment(newOrder, orders);
        } else {
            startOrderService();
            updateListeners();
        }
    }

    /**
     * Acts only when a fragment is held. The field is cleared so a second call does nothing.
     */
    private void removeOrderFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null && orderReviewFragment != null) {
            fragmentManager.beginTransaction().remove(orderReviewFragment).commit();
            orderReviewFragment = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /***************************** Printer Code *************************************/
    public void connectPrinter(String mac) {

        // A null text makes PrinterConnect send a blank line feed instead of order text.
        PrinterConnect pc = new PrinterConnect(conn, mac,null);
        pc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Sends the given text through a new task on the shared thread-pool executor. Every task uses
     * the same conn object.
     */
    public void connectprinter(String mac,String text){
        PrinterConnect pc = new PrinterConnect(conn, mac,text);
        pc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showPrinterNotConnected() {
        tvPrinterNotPresent.setVisibility(View.VISIBLE);
    }

    private void hidePrinterNotConnected() {
        tvPrinterNotPresent.setVisibility(View.GONE);
    }

    /**
     * Closes the shared Bluetooth connection; any IOException from closing is ignored.
     */
    private void diConnectPrinter() {
        try {
            conn.closeBT();
        } catch (IOException e) {
        }
    }

    /***************************** Printer Code *************************************/


    public String getMacNumber() {
        // Returns null when no printer MAC has been saved under "printerMac".
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("sh_pref", Activity.MODE_PRIVATE);
        String prefMac = prefs.getString("printerMac", null);
        return prefMac;

    }

    /**
     * Nothing happens when the device has no adapter or Bluetooth is already on. Only a disabled
     * adapter triggers the system request dialog, using REQUEST_ENABLE_BT.
     */
    private void checkBlueToothState() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {//Device does not support Bluetooth
        } else {
            if (bluetoothAdapter.isEnabled()) {
                if (bluetoothAdapter.isDiscovering()) {
                }
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }

    }

    /**
     * The current fragment is removed before the next one is shown, which continues the chain that
     * showOrderAcceptDialogsFor started.
     */
    @Override
    public void onFragmentInteraction(Order showedOrder, List<Order> remainingOrders) {
        removeOrderFragment();
        showOrderAcceptDialogsFor(remainingOrders);
    }

    /**
     * ******************** Sending Async Request To Printer To Print *****************
     */
    class PrinterConnect extends AsyncTask<Void, Integer, Boolean> {


        /**
         * Holds the connection, target MAC and text for one print job. conn is the activity's
         * shared printer object, so a connection opened by one task is reused by the next.
         */
        AnalogicsThermalPrinter conn;
        String mac;
        String text;

        public PrinterConnect(AnalogicsThermalPrinter conn, String mac, String text) {
            this.conn = conn;
            this.mac = mac;
            this.text = text;
            Log.d("printer","printer task");
        }

        /**
         * The not-connected warning is shown while the job runs and cleared in onPostExecute only
         * if printing succeeds.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showPrinterNotConnected();
            Log.d("printer","printer task pre");
        }

        /**
         * First tries PrinterUtils.printData on the existing connection; true means done, and an
         * exception there returns false without reconnecting. If it returns false, the task opens
         * the connection to mac and prints directly. The result is never null because each path
         * assigns or returns a Boolean.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {

            Boolean bol;


            try {

                Log.d("printer","printer task back");
                String text = "";
                if(this.text == null ){
                    Bluetooth_Printer_2inch_ThermalAPI obj = new Bluetooth_Printer_2inch_ThermalAPI();
                    text = text + " ";
                    text = text + obj.line_Feed();
                }else{
                    text = this.text;
                }

                try {
                    if (PrinterUtils.printData(conn, text)) {
                        Log.d("printer","hide printer first");
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                Log.d("printer","printer task before connect");
                this.conn.openBT(mac);
                Log.d("printer", "connect printer");
                boolean result = this.conn.printData(text);
                Log.d("printer", "test print second print");

                bol = result;
            } catch (Exception ex) {
                ex.printStackTrace();
                bol = false;
                Log.d("printer","printer not connected");
            }


            return bol;
        }

        /**
         * On success the warning is hidden. On failure a Bluetooth build keeps it visible. Any
         * other printer type runs PrinterTestPOS, and both of its branches hide the warning.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) hidePrinterNotConnected();
            else {
                if(UrlConstant.PRINTER == UrlConstant.Printer.BLUETOOTH)
                    showPrinterNotConnected();
                else if( PrinterUtils.PrinterTestPOS(OrderViewActivity.this)) hidePrinterNotConnected();
                else hidePrinterNotConnected();


            }
        }
    }
}
