/*
 * Dialog that shows a product's name and hands the product to OptionListAdapter, which draws the
 * option groups and their switches. With the product goes a progress bar owned by the calling
 * screen. newInstance fills the fields before the dialog is shown, and onCreateView reads them.
 * With no product, the dialog dismisses itself and returns no view. The close button notifies the
 * listener, if one is attached, and then dismisses.
 */
package com.welnotro.vendor.order.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.order.adapter.OptionListAdapter;

/**
 * Lists a product's option groups and their items, each item with its own switch. Every switch is
 * sent to the server as it flips, so the dialog only needs a button to close it.
 */
public class MenuOptionEnableDisableFragment extends DialogFragment {

    Product product;
    /**
     * Not inflated here: it comes from the caller and is passed to OptionListAdapter as it is.
     */
    ProgressBar pbMenuEnable;

    TextView tvTitle;
    RecyclerView rvOptionList;
    Button btClose;
    OptionListAdapter optionListAdapter;

    private OnFragmentInteractionListener mListener;

    public MenuOptionEnableDisableFragment() {
        // Required empty public constructor
    }

    /**
     * The product's option list must already be populated. The values live only in fields, so a
     * dialog rebuilt by the system has no product and closes; the row's link opens it again.
     */
    public static MenuOptionEnableDisableFragment newInstance(Product product, ProgressBar pbMenuEnable, OnFragmentInteractionListener listener) {
        MenuOptionEnableDisableFragment fragment = new MenuOptionEnableDisableFragment();
        fragment.product = product;
        fragment.pbMenuEnable = pbMenuEnable;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dismissing and returning null skips inflation, so nothing below reads a null product.
        if (product == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_menu_option_enable_disable, container, false);
        tvTitle = view.findViewById(R.id.tv_title);
        rvOptionList = view.findViewById(R.id.rv_option_list);
        // The close button uses the layout's btn_negative id.
        btClose = view.findViewById(R.id.btn_negative);

        tvTitle.setText(product.getName());
        rvOptionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the whole product, not only its options, along with the caller's
        // progress bar.
        optionListAdapter = new OptionListAdapter(getActivity(), product, pbMenuEnable);
        rvOptionList.setAdapter(optionListAdapter);

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                // Close dialog
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so a late click cannot call into a screen that has gone.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int status, Object payload);

        void onCancel();
    }
}
