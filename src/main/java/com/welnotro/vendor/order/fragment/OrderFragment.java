/*
 * Shows the vendor's confirmed and processed orders in a list, with a switch that narrows the view
 * to confirmed orders only. A server fetch, filtered to those two statuses, is shown at once;
 * OrderStoreHandler then replaces the local database contents with it, and OrderFetcherForRefresh
 * reloads the list from the database. OrderFetcher does the same database read on resume and after
 * a status change. Every path ends in setuplastOrderList, which keeps the full list in `orders`
 * and passes the filtered view to the host OrderActivty and the adapter. The last-printed time is
 * reconciled between shared preferences and MainApplication on resume and before each store.
 */
package com.welnotro.vendor.order.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderStatusFilter;
import com.welnotro.vendor.model.OrdersReponse;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.LastOrderListItemInterface;
import com.welnotro.vendor.order.OrderReviewFragment;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.activity.UpdateDataListener;
import com.welnotro.vendor.order.adapter.LastOrderListAdapter;
import com.welnotro.vendor.order.service.OrderStatusService;
import com.welnotro.vendor.util.AppUtils;
import com.welnotro.vendor.util.PrinterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderFragment extends Fragment implements UpdateDataListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LastOrderListAdapter lastOrderListAdapter;
    RecyclerView rvOrderList;
    Switch swOrderStatus;
    TextView tvNoNet;
    /**
     * Printer connection, set only by the second newInstance; it is passed on to
     * OrderReviewFragment and used by print.
     */
    AnalogicsThermalPrinter conn;
    int currentPage = 0;
    boolean pageOver = false;
    /**
     * Full unfiltered list last loaded; the switch filter always reads from here, so unchecking
     * the switch can restore orders hidden by the filter.
     */
    List<Order> orders;
    /**
     * Last printed time from the "sh_pref" preferences, kept in step with
     * MainApplication.lastPrintedTime.
     */
    long lastPrintedTime;
    private String mParam1;
    private String mParam2;
    /**
     * Held in a field rather than in the arguments, so a fragment re-created by the system has no
     * listener and the progress callbacks are skipped; cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private boolean localLoaded = false;

    public OrderFragment() {

    }


    /**
     * The listener is stored directly on the instance, not in the Bundle.
     */
    public static OrderFragment newInstance(String param1, String param2, OnFragmentInteractionListener fragmentInteractionListener) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.mListener = fragmentInteractionListener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This variant sets no listener, so progress bar calls are skipped for fragments made through
     * it.
     */
    public static OrderFragment newInstance(String param1, String param2, AnalogicsThermalPrinter conn) {
        OrderFragment fragment = new OrderFragment();
        fragment.conn = conn;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        rvOrderList = view.findViewById(R.id.rv_order_list);
        swOrderStatus = view.findViewById(R.id.sw_confirmed_proces);
        rvOrderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Set before the change listener is attached below, so this initial state does not trigger
        // a refilter.
        swOrderStatus.setChecked(false);
        swOrderStatus.setVisibility(View.VISIBLE);
        tvNoNet = view.findViewById(R.id.tv_no_net);
        // Registering before the first fetch lets host events such as updateData and noInternet
        // reach this fragment.
        if (getActivity() instanceof OrderActivty) {
            OrderActivty orderActivty = (OrderActivty) getActivity();
            orderActivty.registerDataListener(this);
        }
        // The request is asynchronous; its response reads swOrderStatus.isChecked() when it
        // arrives, after the listener is in place.
        setOrderAndUpdateView();
        swOrderStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onOrderSwitchCheckedChangeListener(isChecked);
            }
        });
        return view;
    }

    /*
       selectively filter order based on the checked changed status
     */
    private void onOrderSwitchCheckedChangeListener(boolean isChecked) {
        // Passing false to setuplastOrderList changes only what is shown; `orders` keeps the full
        // list so the other switch state can be rebuilt from it.
        if (isChecked) {
            swOrderStatus.setText("Confirmed");
            List<Order> filtereredOrders = getConfirmedOrders();
            setuplastOrderList(filtereredOrders, false);
        } else {
            swOrderStatus.setText("Both");
            setuplastOrderList(orders, false);
        }
    }

    private List<Order> getConfirmedOrders() {
        ArrayList<Order> tempOrders = new ArrayList<>();
        // A null or empty `orders` gives an empty list, so the checked view shows nothing rather
        // than failing.
        if (orders != null && !orders.isEmpty()) {
            for (Order order : orders) {
                // The status match ignores case, so "Confirmed" and "CONFIRMED" both pass.
                if (order.getOrderStatus().equalsIgnoreCase("confirmed")) {
                    tempOrders.add(order);
                }
            }
        }
        return tempOrders;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Reconciles the stored time with the in-memory one. If MainApplication's value is 0
            // or less, the stored value is used and nothing is written. Otherwise the larger value
            // wins: with prefs 500 and memory 800, both end at 800; with prefs 900 and memory 800,
            // memory becomes 900.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE);
            lastPrintedTime = sharedPreferences.getLong("lastPrintedTime", 0);
            if (MainApplication.lastPrintedTime > 0) {
                if (lastPrintedTime > MainApplication.lastPrintedTime) {
                    MainApplication.lastPrintedTime = lastPrintedTime;
                } else {
                    lastPrintedTime = MainApplication.lastPrintedTime;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("lastPrintedTime", lastPrintedTime);
                    editor.apply();
                }
            }

            // Each resume reloads the list from the local database, not from the server.
            new OrderFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private void setOrderAndUpdateView() {
        if (getActivity() != null) {
            // Asks for page 1 with 200 orders per page, the same page and size positions
            // OrderRejectedFragment uses with 15.
            String url = UrlConstant.LAST_ORDER + 1 + "/" + 200 + "/1/0/1";

            SimpleHttpAgent<OrdersReponse> orderSimpleHttpAgent = new SimpleHttpAgent<OrdersReponse>(getActivity(), url, new ResponseListener<OrdersReponse>() {
                @Override
                public void response(OrdersReponse responseObject) {
                    if (mListener != null) {
                        mListener.onHideProgressBar();
                    }
                    if (responseObject != null) {

                        // The database write runs in the background while the same list is shown
                        // at once; when the write ends, OrderStoreHandler reloads the list from
                        // the database.
                        new OrderStoreHandler().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, responseObject.orders);

                        orders = responseObject.orders;
                        onOrderSwitchCheckedChangeListener(swOrderStatus.isChecked());
                    } else {
                        // A null response is treated as no orders: the stored orders are cleared
                        // and the list is emptied.
                        new OrderStoreHandler().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<Order>());
                        orders = new ArrayList<Order>();
                        onOrderSwitchCheckedChangeListener(swOrderStatus.isChecked());
                    }
                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String error) {
                    if (mListener != null) {
                        mListener.onHideProgressBar();
                    }
                }
            }, OrdersReponse.class);

            // The request body limits the server result to confirmed and processed orders.
            OrderStatusFilter filter = new OrderStatusFilter();
            filter.status = new ArrayList<>();
            filter.status.add("confirmed");
            filter.status.add("processed");
            orderSimpleHttpAgent.post(filter, new HashMap<String, JsonSerializer>());
        }
    }

    /**
     * With canReplace true the passed list becomes the new `orders`, shown through the switch's
     * filter. With false only the display changes. A null list is ignored. The adapter is created
     * once, and later lists are swapped into it. This assumes the host is an OrderActivty.
     */
    private void setuplastOrderList(List<Order> orders, boolean canReplace) {
        if (orders != null) {
            if (canReplace)
                this.orders = orders;
            // getConfirmedOrders reads this.orders, which was just replaced, so the filter applies
            // to the new list.
            if (canReplace && swOrderStatus.isChecked())
                orders = getConfirmedOrders();
            OrderActivty orderActivty = (OrderActivty) getActivity();
            if (orderActivty != null) {
                // The host receives the list as displayed, which is filtered when the switch is
                // checked.
                orderActivty.setOrders(orders);
                if (lastOrderListAdapter == null) {
                    // No pagination handler is passed, unlike OrderRejectedFragment, because this
                    // list is fetched as one page.
                    lastOrderListAdapter = new LastOrderListAdapter(getActivity(), orders, null, new LastOrderListItemInterface() {
                        @Override
                        public void rejectOrder(Order order) {
                            // Rejecting opens the review dialog with no other orders to show
                            // alongside.
                            showOrderFragment(order, new ArrayList<Order>());
                        }

                        @Override
                        public void processOrder(Order order) {
                            // Processing queues the status change with no comment and no delay.
                            updateFor(order, "processed", "", 0);
                        }
                    }, "orderView");
                    rvOrderList.setAdapter(lastOrderListAdapter);
                } else {
                    lastOrderListAdapter.changeOrder(orders);
                    lastOrderListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adds the review dialog through the child fragment manager without a container. It cannot be
     * dismissed by tapping outside, and whenever it reports an interaction the list is fetched
     * from the server again.
     */
    private void showOrderFragment(Order order, List<Order> otherOrders) {

        OrderReviewFragment orderReviewFragment = OrderReviewFragment.newInstance(conn, order, otherOrders, new OrderReviewFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Order order, List<Order> orders_less) {
                setOrderAndUpdateView();
            }
        }, true);
        orderReviewFragment.setCancelable(false);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().add(orderReviewFragment, "order").commit();
        }
    }

    private void updateFor(final Order order, final String orderStatus, final String str_reject_comment, final long delay_hour) {

        OrderStatusService orderStatusService = new OrderStatusService();
        // Needs an attached activity: getActivity() is dereferenced without a null check.
        orderStatusService.addStatusUpdateToQueue(order.getId(), orderStatus, str_reject_comment, delay_hour, getActivity().getApplicationContext());
        // The in-memory order is updated right away, and the list is then reloaded from the
        // database.
        order.setOrderStatus(orderStatus);
        new OrderFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void updateData() {
        // Reloads from the local database only; updateWithNewData is the path that asks the
        // server.
        new OrderFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void updateWithNewData() {
        setOrderAndUpdateView();
    }

    @Override
    public void noInternet() {
        // tvNoNet is assigned in onCreateView, so this relies on the view existing.
        tvNoNet.setVisibility(View.VISIBLE);
    }

    @Override
    public void internetPresent() {
        tvNoNet.setVisibility(View.GONE);
    }

    private void print(Order order) {
        try {
            // POS stores the order for later printing. BLUETOOTH formats the order and prints
            // through conn; if that returns false, the host activity is asked to reconnect using
            // its MAC and the same data. Any exception is logged and swallowed.
            switch (UrlConstant.PRINTER) {
                case POS:
                    PrinterUtils.storeOrder(order, getActivity());
                    break;
                case BLUETOOTH:
                    String printdata = PrinterUtils.OrderFormat(order);
                    if (!PrinterUtils.printData(conn, printdata) && getActivity() != null && getActivity() instanceof OrderActivty) {
                        OrderActivty orderActivity = (OrderActivty) getActivity();
                        orderActivity.connectprinter(orderActivity.getMacNumber(), printdata);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void storeOrder(Order order) {
        if (DbHandler.isStarted()) {
            DbHandler.start(getActivity());
        }
        DbHandler dbHandler = DbHandler.getDbHandler(getActivity());
        // Adds the order to the printer queue table through the shared DbHandler.
        dbHandler.addToPrinterQueue(order);
    }

    /**
     * Reads orders in the background and applies them on the main thread. As an inner class it
     * holds the fragment, hence the lint suppression. Both branches replace `orders`, so an empty
     * database result clears the list.
     */
    @SuppressLint("StaticFieldLeak")
    class OrderFetcher extends AsyncTask<Void, Integer, List<Order>> {

        @Override
        protected List<Order> doInBackground(Void... voids) {
            DbHandler dbHandler = DbHandler.getDbHandler(getActivity());
            List<Order> orders = dbHandler.getConfirmedAndProcessedOrders();
            return orders;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            super.onPostExecute(orders);
            if (orders.size() > 0) {
                setuplastOrderList(orders, true);
            } else {
                setuplastOrderList(new ArrayList<Order>(), true);
            }
        }
    }

    /**
     * Shows the progress bar, which the response and error handlers of the server fetch hide
     * again.
     */
    public void onRefresh() {

        if (mListener != null) {
            mListener.showProgressBar();
        }
        setOrderAndUpdateView();
    }


    /**
     * Differs from OrderFetcher in two ways: an empty database result leaves the current list as
     * it is, and afterwards a host that is waiting for a check is asked to check the tag id again.
     */
    @SuppressLint("StaticFieldLeak")
    class OrderFetcherForRefresh extends AsyncTask<Void, Integer, List<Order>> {

        @Override
        protected List<Order> doInBackground(Void... voids) {
            DbHandler dbHandler = DbHandler.getDbHandler(getActivity());
            List<Order> orders = dbHandler.getConfirmedAndProcessedOrders();
            return orders;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            super.onPostExecute(orders);
            if (orders.size() > 0) {
                setuplastOrderList(orders, true);
            }
            if (getActivity() != null && getActivity() instanceof OrderActivty) {
                OrderActivty orderActivty = (OrderActivty) getActivity();
                if (orderActivty.waitingForCheck) {
                    orderActivty.checkForTagIdAgain();
                }
            }

        }
    }

    /**
     * Replaces every stored order with the list given as the first argument, then reloads the view
     * from the database and schedules the next order poll.
     */
    @SuppressLint("StaticFieldLeak")
    class OrderStoreHandler extends AsyncTask<List<Order>, Integer, Boolean> {

        List<Order> updatedOrders;
        long lastTime;


        /**
         * Same reconciliation as onResume, run on the main thread before the background write.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE);
                lastPrintedTime = sharedPreferences.getLong("lastPrintedTime", 0);
                if (MainApplication.lastPrintedTime > 0) {
                    if (lastPrintedTime > MainApplication.lastPrintedTime) {
                        MainApplication.lastPrintedTime = lastPrintedTime;
                    } else {
                        lastPrintedTime = MainApplication.lastPrintedTime;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("lastPrintedTime", lastPrintedTime);
                        editor.apply();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(List<Order>... lists) {
            updatedOrders = lists[0];
            DbHandler dbHandler = DbHandler.getDbHandler(getActivity());
            // Deleting before creating makes the database mirror the last server response exactly;
            // the Boolean from createOrders is not used by onPostExecute.
            dbHandler.deleteAllOrders();
            return dbHandler.createOrders(updatedOrders);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The stored time only moves forward: it is written to both the preferences and
            // MainApplication only when lastTime is positive and newer than lastPrintedTime.
            if (updatedOrders.size() > 0 && lastTime > 0 && lastTime > lastPrintedTime) {

                lastPrintedTime = lastTime;

                if (getActivity() == null)
                    return;

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("lastPrintedTime", lastTime);
                MainApplication.lastPrintedTime = lastTime;
                editor.apply();

            }
            // Runs even when the time is not updated, so the view is always refreshed from the
            // database after a store.
            new OrderFetcherForRefresh().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.d("Jordan", "Order updated from ui");
            if (getActivity() != null) {
                AppUtils.setAlarmForNextorderPoll(getActivity());
            }


        }
    }


    /**
     * Progress callbacks: show on refresh, hide when the server answers or fails.
     */
    public interface OnFragmentInteractionListener {

        void showProgressBar();

        void onHideProgressBar();

    }
}
