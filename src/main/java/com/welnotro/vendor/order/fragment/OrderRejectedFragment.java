/*
 * Lists rejected orders page by page, 15 per page, adding each page to localOrders. onCreateView
 * requests the page after currentPage. onLastItemReached, called by the adapter as
 * PaginationHandler, asks for the next page until a short page sets pageOver. onRefresh, also
 * reached through updateData, clears the paging state and starts again from page 1. Pages are
 * numbered from 1, and currentPage 0 means none has been loaded.
 */
package com.welnotro.vendor.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderStatusFilter;
import com.welnotro.vendor.model.OrdersReponse;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.PaginationHandler;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.activity.UpdateDataListener;
import com.welnotro.vendor.order.adapter.LastOrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderRejectedFragment extends Fragment implements UpdateDataListener, PaginationHandler {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * All pages loaded so far, in request order; null after a refresh until page 1 arrives.
     */
    List<Order> localOrders;
    /**
     * Last page appended; each response is accepted only for currentPage + 1.
     */
    int currentPage = 0;
    /**
     * Set once a page comes back with fewer than 15 orders, which stops further paging.
     */
    boolean pageOver = false;
    LastOrderListAdapter lastOrderListAdapter;
    RecyclerView rvOrderList;
    private String mParam1;
    private String mParam2;
    /**
     * Comes from newInstance or, if the host implements the interface, from onAttach.
     */
    private OrderFragment.OnFragmentInteractionListener mListener;
    private boolean localLoaded = false;
    /**
     * Failed requests of one page in a row; reset by an answer.
     */
    private int retryCount = 0;

    public OrderRejectedFragment() {

    }

    public static OrderRejectedFragment newInstance(String param1, String param2, OrderFragment.OnFragmentInteractionListener fragmentInteractionListener) {
        OrderRejectedFragment fragment = new OrderRejectedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        fragment.mListener = fragmentInteractionListener;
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
        rvOrderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (getActivity() instanceof OrderActivty) {
            OrderActivty orderActivty = (OrderActivty) getActivity();
            orderActivty.registerDataListener(this);
        }
        // After a view is re-created, this asks for the page after the last one loaded; the
        // adapter check in setuplastOrderList then rebuilds the list from localOrders.
        setOrderAndUpdateView(currentPage + 1);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void setOrderAndUpdateView(final int page) {
        if (getActivity() != null) {
            // The page size 15 here must match the pageOver check in setuplastOrderList.
            String url = UrlConstant.LAST_ORDER + page + "/" + 15 + "/1/0/1";

            SimpleHttpAgent<OrdersReponse> orderSimpleHttpAgent = new SimpleHttpAgent<OrdersReponse>(getActivity(), url, new ResponseListener<OrdersReponse>() {
                @Override
                public void response(OrdersReponse responseObject) {
                    // Any answer resets the retry budget, even a null one.
                    retryCount = 0;
                    if (mListener != null) {
                        mListener.onHideProgressBar();
                    }
                    if (responseObject != null) {
                        // A null response adds nothing and leaves currentPage as it is, so the
                        // next scroll asks for the same page again.
                        setuplastOrderList(responseObject.orders, page);
                    }
                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String error) {
                    if (mListener != null) {
                        mListener.onHideProgressBar();
                    }
                    // A failed request is retried for the same page straight away, up to three
                    // times.
                    if (retryCount++ < 3) {
                        // After a fourth failure retryCount stays above 3, so later failures, for
                        // this or any page, are not retried until some request gets an answer.
                        setOrderAndUpdateView(page);
                    }
                }
            }, OrdersReponse.class);

            OrderStatusFilter filter = new OrderStatusFilter();
            filter.status = new ArrayList<>();
            filter.status.add("rejected");

            orderSimpleHttpAgent.post(filter, new HashMap<String, JsonSerializer>());
        }
    }

    private void setuplastOrderList(List<Order> orders, int page) {
        // Only the page after currentPage is taken, so a page asked for twice, or a late response
        // for an older page, is not added again.
        if (currentPage != page - 1) {
            return;
        }
        if (localOrders != null) {
            // Pages are appended, so a refreshed list is rebuilt from page 1 upward.
            localOrders.addAll(orders);
        } else {
            localOrders = new ArrayList<>();
            localOrders.addAll(orders);
        }
        // currentPage advances to this page, which directly follows the last one loaded.
        currentPage = page;
        // For example, 15 orders means more may follow and 7 sets pageOver. A last page of exactly
        // 15 costs one more request, which returns fewer and ends paging.
        pageOver = orders.size() < 15;
        OrderActivty orderActivty = (OrderActivty) getActivity();
        if (orderActivty != null) {
            // The host receives only this page's orders, not the accumulated list.
            orderActivty.setOrders(orders);
            // A re-created view's list has no adapter yet, so it gets one.
            if (lastOrderListAdapter == null || rvOrderList.getAdapter() == null) {
                lastOrderListAdapter = new LastOrderListAdapter(getActivity(), localOrders, this, "reject");
                rvOrderList.setAdapter(lastOrderListAdapter);
            } else {
                // a refresh replaces localOrders, so hand the current list to the adapter
                lastOrderListAdapter.changeOrder(localOrders);
                lastOrderListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements the interface replaces any listener given to newInstance.
        if (context instanceof OrderFragment.OnFragmentInteractionListener) {
            mListener = (OrderFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void updateData() {
        onRefresh();
    }

    /**
     * The following three callbacks are intentionally empty: this list has no server refresh
     * trigger and no offline banner.
     */
    @Override
    public void updateWithNewData() {

    }

    @Override
    public void noInternet() {

    }

    @Override
    public void internetPresent() {

    }

    public void onRefresh() {
        // With currentPage at 0, only the page 1 response is accepted; for example, a late page 2
        // from before the refresh fails the 0 == 2 - 1 check and is dropped.
        currentPage = 0;
        pageOver = false;
        localOrders = null;

        if (mListener != null) {
            mListener.showProgressBar();
        }
        setOrderAndUpdateView(currentPage + 1);
    }

    @Override
    public void onLastItemReached() {
        // Stops requests once a short page has shown the end of the list.
        if (!pageOver)
            setOrderAndUpdateView(currentPage + 1);

    }
}
