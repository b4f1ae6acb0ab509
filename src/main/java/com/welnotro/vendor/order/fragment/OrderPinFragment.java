/*
 * Dialog that shows an optional message, takes a PIN typed by the user, passes it trimmed and
 * upper-cased to the listener given to newInstance, and then closes. The listener and message live
 * in fields rather than in arguments, so a dialog re-created by the system has neither. In that
 * case the PIN is dropped and the default text of tv_message stays.
 */
package com.welnotro.vendor.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotro.vendor.R;

public class OrderPinFragment extends DialogFragment {

    private OnOrderPinListener mListener;

    EditText etPin;

    String message;

    public OrderPinFragment() {
    }


    public static OrderPinFragment newInstance(String message, OnOrderPinListener mListener) {
        OrderPinFragment fragment = new OrderPinFragment();
        fragment.mListener = mListener;
        fragment.message = message;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_pin, container, false);
        etPin = view.findViewById(R.id.et_pin);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        if (message != null) {
            tvMessage.setText(message);
        }
        Button button = view.findViewById(R.id.bt_order_accept);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePinClicked();
            }
        });
        return view;
    }

    private void handlePinClicked() {
        // For example, " ab12 " becomes "AB12"; an empty field is passed as "".
        String pin = etPin.getText().toString().trim().toUpperCase();
        if (mListener != null) {
            mListener.onOrderPin(pin);
        }
        // The dialog closes even when no listener is set.
        dismiss();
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


    public interface OnOrderPinListener {
        void onOrderPin(String pin);
    }
}
