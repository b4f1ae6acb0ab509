/*
 * Shows a two-button confirmation whose title, message, request code and payload are set by
 * newInstance and read when the view is built. Each button reports the code and payload to the
 * listener, if one is still attached, and then dismisses. Callers can tell several pending
 * questions apart by the code. onDetach drops the listener, so a click arriving after detach only
 * closes the dialog.
 */
package com.welnotro.vendor.order.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Asks a yes/no question under a title. Yes goes to onFragmentInteraction, No to onCancel; both
 * close the dialog and hand back the code and payload unchanged.
 */
public class CartCancelDialog extends DialogFragment {
    String title;
    String message;
    int code;
    Object payload;

    TextView tvTitle, tvMessage;
    Button btPositiveButton, btNegativeButton;

    /**
     * Set only by newInstance and cleared in onDetach; both click handlers check it for null
     * before calling.
     */
    private OnFragmentInteractionListener mListener;

    public CartCancelDialog() {
        // Required empty public constructor
    }

    /**
     * All values live only in fields, like PrinterDialog: a dialog rebuilt through the empty
     * constructor has no text and no listener.
     */
    public static CartCancelDialog newInstance(String title, String message, int code, Object payload, OnFragmentInteractionListener listener) {
        CartCancelDialog fragment = new CartCancelDialog();
        fragment.title = title;
        fragment.message = message;
        fragment.code = code;
        fragment.payload = payload;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_cancel, container, false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvMessage = view.findViewById(R.id.tv_message);
        btPositiveButton = view.findViewById(R.id.btn_positive);
        btNegativeButton = view.findViewById(R.id.btn_negative);

        // A null field, as after a rebuild, shows an empty view here rather than failing.
        tvTitle.setText(title);
        tvMessage.setText(message);

        btPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(code, payload);
                }
                // Close dialog
                dismiss();
            }
        });

        btNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancel(code, payload);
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
        // Clearing it stops a detached dialog from calling into a screen that may be gone; nothing
        // sets it again on re-attach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Called before dismiss, so the listener runs while the dialog is still showing.
         */
        void onFragmentInteraction(int code, Object payload);

        void onCancel(int code, Object payload);
    }
}
