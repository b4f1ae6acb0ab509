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

/**
 * Paged list of orders with status "not collected". OrderActivty triggers a reload through
 * updateData.
 */
public class NotCollectedFragment extends Fragment implements UpdateDataListener, PaginationHandler {

    RecyclerView rvOrderList;
    LastOrderListAdapter lastOrderListAdapter;

    private OrderFragment.OnFragmentInteractionListener mListener;
    private String mParam1;
    List<Order> localOrders;
    int currentPage = 0;
    boolean pageOver = false;
    private boolean localLoaded = false;
    /**
     * Failed requests of one page in a row; reset by an answer.
     */
    private int retryCount = 0;

    /**
     * Factory method that creates a new instance of this fragment
     * bound to the given listener.
     *
     * @return A new instance of fragment NotCollected.
     */

    public static NotCollectedFragment newInstance(String param1, String param2,
                                                   OrderFragment.OnFragmentInteractionListener listener) {
        NotCollectedFragment fragment = new NotCollectedFragment();
        fragment.mListener = listener;
        return fragment;
    }
    public NotCollectedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_order, container, false);
        rvOrderList = (RecyclerView) view.findViewById(R.id.rv_order_list);
        rvOrderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if(getActivity() instanceof  OrderActivty) {
            OrderActivty orderActivty = (OrderActivty) getActivity();
            orderActivty.registerDataListener(this);
        }
        // currentPage starts at 0, so the first request is for page 1.
        setOrderAndUpdateView(currentPage+1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The URL carries the page number, then a page size of 15, which setuplastOrderList relies on.
     * Example: page 2 gives LAST_ORDER + "2/15/1/0/1". An error requests the same page again at
     * once, up to three times, for as long as the activity is attached.
     */
    private void setOrderAndUpdateView(final int page){
        if(NotCollectedFragment.this.getActivity() != null) {

            String url = UrlConstant.LAST_ORDER+ page+"/15/1/0/1";
            SimpleHttpAgent<OrdersReponse> orderSimpleHttpAgent= new SimpleHttpAgent<>(getActivity(), url,
                    new ResponseListener<OrdersReponse>() {
                        @Override
                        public void response(final OrdersReponse responseObject) {
                            retryCount = 0;
                            if (mListener != null) {
                                mListener.onHideProgressBar();
                            }
                            if(responseObject!= null){
                                setuplastOrderList(responseObject.orders, page);
                            }
                        }
                    }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String error) {

                    if (mListener != null) {
                        mListener.onHideProgressBar();
                    }
                    if (retryCount++ < 3) {
                        setOrderAndUpdateView(page);
                    }
                }
            }, OrdersReponse.class);
            OrderStatusFilter statusFilter = new OrderStatusFilter();
            statusFilter.status = new ArrayList<>();
            // The filter is sent as the POST body. This status string selects which orders come
            // back.
            statusFilter.status.add("not collected");
            orderSimpleHttpAgent.post(statusFilter, new HashMap<String, JsonSerializer>());
        }
    }

    /**
     * Appends each page to localOrders. Only the page after currentPage is taken (2 → 3), so a page
     * asked for twice, or a late response for an older page, is not added again.
     */
    private void setuplastOrderList(List<Order> orders, int page)

    {

        if (this.getActivity() != null && currentPage == page-1) {
            if(localOrders!= null){
                localOrders.addAll(orders);
            }else{
                localOrders = new ArrayList<>();
                localOrders.addAll(orders);
            }

            currentPage = page;
            // A page shorter than 15 is the last one. A final page of exactly 15 costs one more
            // request, which returns fewer and sets pageOver.
            if(orders.size()<15){
                pageOver = true;
            }else{
                pageOver = false;
            }
            OrderActivty orderActivty = (OrderActivty)NotCollectedFragment.this.getActivity();
            // Only the page just received is passed on, not the accumulated list.
            orderActivty.setOrders(orders);

            // A re-created view's list has no adapter yet, so it gets one.
            if(lastOrderListAdapter == null || rvOrderList.getAdapter() == null){
                lastOrderListAdapter = new LastOrderListAdapter(getActivity(), localOrders, this,"deliver");
                rvOrderList.setAdapter(lastOrderListAdapter);
            }else{
                // a refresh replaces localOrders, so hand the current list to the adapter
                lastOrderListAdapter.changeOrder(localOrders);
                lastOrderListAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system re-creates gets its host screen back as the listener.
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

    @Override
    public void updateWithNewData() {

    }

    @Override
    public void noInternet() {

    }

    @Override
    public void internetPresent() {

    }

    /**
     * Resets paging to page 1. localOrders is set to null so the next response starts a new list.
     */
    public void onRefresh() {
        currentPage = 0;
        pageOver = false;
        localOrders = null;
        if(mListener!= null){
            mListener.showProgressBar();
        }
        setOrderAndUpdateView(currentPage+1);
    }

    /**
     * Once a short page has arrived, reaching the end sends no more requests until onRefresh.
     */
    @Override
    public void onLastItemReached() {
        if(!pageOver){
            setOrderAndUpdateView(currentPage+1);
        }
    }

}
