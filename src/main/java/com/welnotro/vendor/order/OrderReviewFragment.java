/*
 * A dialog shows one order's totals, address, comments and products, and lets the vendor either
 * accept it with a preparation time or reject it with a reason. Both choices go through updateFor
 * to updateOrderStatus, which posts the new status to the server. On success the reply stores the
 * status in the local database, prints confirmed orders, posts a comment describing the change,
 * updates the order object and closes the dialog; on error it only closes. Closing hands the order
 * and otherOrders to the listener, then dismisses if the dialog is still added. Only the order and
 * the reject-mode flag travel in the arguments, so conn and otherOrders exist only on an instance
 * built by newInstance.
 */
package com.welnotro.vendor.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.event.PauseSound;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderConfirm;
import com.welnotro.vendor.model.OrderResponse;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.adapter.ItemEnableDisableAdapter;
import com.welnotro.vendor.order.adapter.OrderProductListAdapter;
import com.welnotro.vendor.util.EventUtil;
import com.welnotro.vendor.util.PrinterUtils;
import com.welnotro.vendor.util.view.CustomNonScrollingLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderReviewFragment extends DialogFragment {
    /**
     * ARG_PARAM1 keys the serialized order and ARG_PARAM2 the reject-mode flag; only the second
     * factory writes ARG_PARAM2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set by newInstance, then replaced in onCreate by the value read back from the arguments;
     * onCreateView dereferences it without a null check.
     */
    Order order;
    Button btAccept, btReject, btAcceptCancel, btAcceptOk, btRejectReasonOk, btRejectReasonCancel;
    TextView tvOrderId, tvCustomer, tvTotalAmount, tvWalletUsed, tvPaidOnline, tvComments, tvAddress;
    Spinner spTime, spOrderTime, spReject;
    RecyclerView rvProducts;
    private RecyclerView rvProductsEnableDisable;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    RelativeLayout rlAcceptTimeContainer, rlRejectReasonContainer;
    /**
     * Never read here except to be handed back to the listener when the dialog closes.
     */
    List<Order> otherOrders;
    OrderProductListAdapter orderProductListAdapter;
    private ItemEnableDisableAdapter itemEnableDisableAdapter;
    /**
     * Index into the accept-time list, 0 to 4, defaulting to 0 ("30 mins");
     * acceptAndGoFornextOrder turns it into seconds.
     */
    int timePositinSelected = 0;
    /**
     * Used only for Bluetooth printing; it is not in the arguments, so a re-created dialog has it
     * null.
     */
    AnalogicsThermalPrinter conn;
    /**
     * When true, onCreateView opens straight onto the reject-reason panel and its cancel button
     * closes the whole dialog.
     */
    private boolean isRejectView = false;
    /**
     * Kept from onAttach, so a server reply that arrives after detach is still stored, its comment
     * sent and, on POS, its receipt queued.
     */
    private Context appContext;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param conn         AnalogicsThermalPrinter connection
     * @param order        Order to review
     * @param otherOrders  List of other orders
     * @param mlisenter    Order listener
     * @return A new instance of fragment OrderReviewFragment.
     */
    public static OrderReviewFragment newInstance(AnalogicsThermalPrinter conn, Order order, List<Order> otherOrders, OnFragmentInteractionListener mlisenter) {
        // The order also goes into the arguments, so a fragment the system re-creates has it; the
        // other values exist only on the instance built here.
        OrderReviewFragment fragment = new OrderReviewFragment();
        fragment.order = order;
        fragment.otherOrders = otherOrders;
        fragment.mListener = mlisenter;
        fragment.conn = conn;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, order);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as the first factory, but also records isRejectView on the instance and in the
     * arguments so it survives re-creation.
     */
    public static OrderReviewFragment newInstance(AnalogicsThermalPrinter conn, Order order, List<Order> otherOrders, OnFragmentInteractionListener mlisenter, boolean isRejectView) {
        OrderReviewFragment fragment = new OrderReviewFragment();
        fragment.order = order;
        fragment.otherOrders = otherOrders;
        fragment.mListener = mlisenter;
        fragment.conn = conn;
        fragment.isRejectView = isRejectView;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, order);
        args.putBoolean(ARG_PARAM2, isRejectView);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For the first factory ARG_PARAM2 is absent, so getBoolean returns false and the dialog
        // opens in normal mode.
        if (getArguments() != null) {
            order = (Order) getArguments().getSerializable(ARG_PARAM1);
            isRejectView = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_order_review, container, false);
        tvOrderId = (TextView) v.findViewById(R.id.tv_order_id);
        tvCustomer = (TextView) v.findViewById(R.id.tv_customer_name);
        rvProducts = (RecyclerView) v.findViewById(R.id.rv_product_list);
        tvComments = (TextView) v.findViewById(R.id.tv_comments);
        spTime = (Spinner) v.findViewById(R.id.sp_order_time);
        btAccept = (Button) v.findViewById(R.id.bt_order_accept);
        btReject = (Button) v.findViewById(R.id.bt_order_reject);
        rlRejectReasonContainer = (RelativeLayout) v.findViewById(R.id.rl_reject_reason);
        spReject = (Spinner) v.findViewById(R.id.sp_reject_reason);
        btRejectReasonOk = (Button) v.findViewById(R.id.bt_order_reject_ok);
        btRejectReasonCancel = (Button) v.findViewById(R.id.bt_order_reject_cancel);


        tvTotalAmount = (TextView) v.findViewById(R.id.tv_total_amount);
        tvWalletUsed = (TextView) v.findViewById(R.id.tv_wallet_amount);
        tvPaidOnline = (TextView) v.findViewById(R.id.tv_total_online);
        tvAddress = (TextView) v.findViewById(R.id.tv_address);

        rlAcceptTimeContainer = (RelativeLayout) v.findViewById(R.id.rl_accept_time);
        btAcceptOk = (Button) v.findViewById(R.id.bt_order_accept_ok);
        btAcceptCancel = (Button) v.findViewById(R.id.bt_order_accept_cancel);

        spOrderTime = (Spinner) v.findViewById(R.id.sp_accept_time);

        rvProducts.setLayoutManager(new CustomNonScrollingLayoutManager(getActivity()));
        // The reject panel starts hidden; the accept-time panel's starting visibility comes from
        // the layout.
        rlRejectReasonContainer.setVisibility(View.GONE);
        rvProductsEnableDisable = (RecyclerView) v.findViewById(R.id.rv_enable_disable);
        rvProductsEnableDisable.setLayoutManager(new LinearLayoutManager(getActivity()));


        tvTotalAmount.setText(order.getPriceString());
        tvWalletUsed.setText(order.getWalletUsedString());
        tvPaidOnline.setText(order.getOnlinePaymentString());
        // getLocationResponse() and its location are dereferenced with no check, so the order must
        // carry both.
        tvAddress.setText(order.getLocationResponse().location.Address);


        // Position p maps to 1800 + 900 * p seconds; for example "60 mins" sits at position 2 and
        // gives 1800 + 1800 = 3600.
        final List<String> acceptTimes = new ArrayList<String>();
        acceptTimes.add("30 mins");
        acceptTimes.add("45 mins");
        acceptTimes.add("60 mins");
        acceptTimes.add("75 mins");
        acceptTimes.add("90 mins");


        // The chosen label's text itself is sent as the rejection message and reused in the status
        // comment.
        final List<String> rejectMessages = new ArrayList<String>();
        rejectMessages.add("Out Of Stock");
        rejectMessages.add("Not Available");
        rejectMessages.add("Customer Reject");
        rejectMessages.add("Place Closed");
        rejectMessages.add("Heavy Load");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, acceptTimes);
        ArrayAdapter<String> rejectAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rejectMessages);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The time is taken from spOrderTime inside the accept panel, not from this spinner.
        spTime.setVisibility(View.INVISIBLE);
        spOrderTime.setAdapter(dataAdapter);
        spOrderTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the latest choice so the OK tap reads it without querying the spinner.
                timePositinSelected = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rejectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spReject.setAdapter(rejectAdapter);
        // Left empty because the OK handler reads the selected position directly at tap time.
        spReject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The concatenation makes the value a String, so setText shows it as text rather than
        // treating a number as a resource id.
        tvOrderId.setText("" + order.getOrderId());

        tvCustomer.setText(order.getName());
        tvComments.setText(order.getComments());


        btAcceptOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never re-enabled: the server reply and the error path both close the dialog, so
                // each accept sends at most one confirmation.
                btAcceptOk.setEnabled(false);
                acceptAndGoFornextOrder();
            }
        });

        btAcceptCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; nothing is sent and the previous time choice is kept.
                hideAcceptTimeScreen();
            }
        });


        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAcceptView();
            }
        });

        btReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRejectReasonView();
            }
        });

        // In normal mode cancelling just hides the reason panel; reject mode replaces this
        // listener below.
        btRejectReasonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlRejectReasonContainer.setVisibility(View.GONE);
            }
        });

        btRejectReasonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled like btAcceptOk, so a second tap cannot send a second rejection.
                btRejectReasonOk.setEnabled(false);
                // The position indexes rejectMessages directly, since both spinner and list use
                // the same order.
                int pos = spReject.getSelectedItemPosition();
                EventUtil.logEvent(new CustomEvent("order_rejected"));
                // A rejection carries an estimated time of 0.
                updateFor(order, "rejected", rejectMessages.get(pos), 0);

            }
        });
        setupOrderList(order);

        //when opened in reject mode, cancelling the reason closes the screen
        if(isRejectView){
            showRejectReasonView();
            // Overrides the hide-only listener set earlier, because in reject mode there is no
            // order view to fall back to.
            btRejectReasonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeThisReviewFragmet();
                }
            });
        }


        return v;
    }

    /**
     * Hide Accept time selection UI
     */
    private void hideAcceptTimeScreen() {
        rlAcceptTimeContainer.setVisibility(View.GONE);
    }

    /**
     * Show accept time selection UI
     */
    private void showAcceptView() {
        // Both panels post PauseSound before they appear, so opening either sends the same event.
        MainApplication.bus.post(new PauseSound());
        rlAcceptTimeContainer.setVisibility(View.VISIBLE);
        // Opens the time dropdown at once, so the vendor picks a time without another tap.
        spOrderTime.performClick();
    }

    /**
     * Show reject reason selection UI
     */
    private void showRejectReasonView() {
        MainApplication.bus.post(new PauseSound());
        rlRejectReasonContainer.setVisibility(View.VISIBLE);
    }


    private void acceptAndGoFornextOrder() {
        // If the fragment is no longer attached, nothing is sent and the already disabled OK
        // button stays disabled.
        if (getActivity() != null) {
            EventUtil.logEvent(new CustomEvent("order_accepted"));
            // 30 mins plus 15 mins per selected spinner position, in seconds
            updateFor(order, "confirmed", "", 1800 + 900 * timePositinSelected);

        }
    }


    /**
     * Listener notified when the review screen is closed
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from closeThisReviewFragmet after both a successful and a failed status update.
         */
        public void onFragmentInteraction(Order order, List<Order> otherOrders);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives the activity, so later reply handling can still use it.
        appContext = context.getApplicationContext();
        // A dialog the system re-creates on its screen (not inside a list) reports to that screen.
        if (mListener == null && getParentFragment() == null && context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a reply arriving after detach does not call into a screen that has gone.
        mListener = null;
    }


    /**
     * Notify the listener and dismiss the order review screen
     */
    private void closeThisReviewFragmet() {
        // mListener is null after onDetach or when newInstance was given null. A detached
        // dialog has left with its screen and has nothing to dismiss.
        if (mListener != null) {
            mListener.onFragmentInteraction(order, otherOrders);
        }
        if (isAdded()) {
            dismiss();
        }
    }

    /**
     * Update the order status on the server
     *
     * @param order           Order object to be update
     * @param orderStatus     Changed order status
     * @param message         comment user by the vendor
     * @param estimatedTime   estimated time for the order
     */
    private void updateFor(Order order, String orderStatus, String message, long estimatedTime) {
        // Forwards unchanged; accept and reject both reach the server through this one entry
        // point.
        updateOrderStatus(order, orderStatus, message, estimatedTime);

    }

    /**
     *
     * @param order  Order to be processed
     * @param status order status to be updated on server
     * @param message Comment made by vendor
     * @param estimatedTime estimated time for the order
     */
    private void updateOrderStatus(final Order order, final String status, final String message, final long estimatedTime) {
        String url = UrlConstant.ORDER_STATUS_CHANGE;
        SimpleHttpAgent<OrderResponse> statusHttpAgent = new SimpleHttpAgent<OrderResponse>(getActivity(), url, new ResponseListener<OrderResponse>() {
            @Override
            public void response(OrderResponse responseObject) {
                //save status in local DB
                updateOrderStatusInLocal(order, status, message, estimatedTime);

                //print call
                if (status.equalsIgnoreCase("confirmed")) {
                    //print the order
                    print(order);
                }
                updateOrderComment(order, status, message);
                order.setOrderStatus(status);
                closeThisReviewFragmet();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // On error nothing is stored locally and the order keeps its old status, yet the
                // dialog still closes and the listener receives the unchanged order.
                closeThisReviewFragmet();
            }
        }, OrderResponse.class);
        OrderConfirm oc = new OrderConfirm();
        oc.orderId = order.getId();
        // The server is sent "attention_required" for a rejection, while the local database and
        // the comment record "rejected".
        if (status.equalsIgnoreCase("rejected")) {
            oc.status = "attention_required";
        } else {
            oc.status = status;
        }
        oc.message = message;
        oc.estimatedTime = estimatedTime;
        // Every status change is sent with the same fixed delivery method.
        oc.deliverymethod = "nfc";
        // An empty map means no custom JSON serializers are supplied.
        statusHttpAgent.post(oc, new HashMap<String, JsonSerializer>());
    }

    /**
     *
     * @param order Order for which status is
     * @param status Status to be updated
     * @param message comment made by vendor
     */
    private void updateOrderComment(final Order order, final String status, final String message) {
        String url = UrlConstant.ORDER_STATUS_COMMENT;
        // Built with appContext rather than getActivity(), since this runs from a reply that may
        // come after detach.
        SimpleHttpAgent<OrderResponse> commentHttpAgent = new SimpleHttpAgent<OrderResponse>(appContext, url, new ResponseListener<OrderResponse>() {
            @Override
            public void response(OrderResponse responseObject) {
                Log.d("order_comment", "success");
            }
        }, new ContextErrorListener() {
                @Override
                public void handleError ( int errorCode, String error){
                    Log.d("order_comment", error);
                }
        },OrderResponse.class);
        OrderConfirm oc = new OrderConfirm();
        oc.orderId = order.getId();
        // For a rejection this reads like "Out Of Stock  | order status changed from " plus the
        // previous status; for an accept the message is empty, so the text begins with the
        // separator.
        oc.comment = message + "  | order status changed from " + order.getOrderStatus();
        oc.status = status;

        commentHttpAgent.post(oc, new HashMap<String, JsonSerializer>());
    }

    /**
     *
     * @param order Order object
     * @param status status to be updated
     * @param message Comment
     * @param estimatedTime estimated time for the order
     */
    private void updateOrderStatusInLocal(Order order, final String status, final String message, final long estimatedTime) {
        // Starts the database handler with the application context if nothing has started it yet.
        if (!DbHandler.isStarted()) {
            DbHandler.start(appContext);
        }

        DbHandler dbHandler = DbHandler.getDbHandler(appContext);
        dbHandler.updateOrderStatus(order.getId(), status);
    }


    /**
     * Show all the products in list view
     * @param order Order whose products are shown
     */
    private void setupOrderList(Order order) {
        // The first call creates and attaches the adapter; a later call swaps in the new order and
        // refreshes it.
        if (orderProductListAdapter == null) {
            orderProductListAdapter = new OrderProductListAdapter(getActivity(), order);
            rvProducts.setAdapter(orderProductListAdapter);
        } else {
            orderProductListAdapter.changeOrders(order);
            orderProductListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * print order
     * @param order Order to print
     */
    private void print(final Order order) {
        try {
            // A printer setting other than POS or BLUETOOTH prints nothing, but the last-printed
            // time below is still recorded.
            switch (UrlConstant.PRINTER) {
                case POS:
                    PrinterUtils.storeOrder(order, appContext);
                    break;
                case BLUETOOTH:
                    String printdata = PrinterUtils.OrderFormat(order);
                    // When direct printing reports failure and the host is OrderActivty, it
                    // reconnects to the stored MAC address and passes the same formatted text.
                    if (!PrinterUtils.printData(conn, printdata)) {
                        if (getActivity() != null && getActivity() instanceof OrderActivty) {
                            OrderActivty orderActivity = (OrderActivty) getActivity();
                            orderActivity.connectprinter(orderActivity.getMacNumber(), printdata);
                        }
                    }
                    break;

            }


        } catch (Exception e) {
            // Exceptions are logged and swallowed so the last-printed record still runs and the
            // reply handler goes on to comment and close.
            e.printStackTrace();
        }
        //keep track of last printed order;
        SharedPreferences SP = appContext.getSharedPreferences("sh_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        // Records the order's creation time, not the time of printing, both in preferences and in
        // MainApplication.lastPrintedTime; apply writes it asynchronously.
        editor.putLong("lastPrintedTime", order.getCreatedAtMillis());

        MainApplication.lastPrintedTime = order.getCreatedAtMillis();
        editor.apply();

    }
}
