/*
 * Shows a printer setup dialog whose text field is prefilled with the MAC saved under "printerMac"
 * in the "sh_pref" preferences. Each of the four buttons calls one method of the
 * onPrinterInteraction listener and then dismisses the dialog. The status and payload given to
 * newInstance are passed back unchanged, so the caller can match the answer to its request. OK and
 * test refuse an empty field by showing an error and keeping the dialog open. The listener lives
 * only in a field set by newInstance, and onDetach clears it.
 */
package com.welnotro.vendor.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnotro.vendor.R;

public class PrinterDialog extends DialogFragment {
    String title;
    String text;

    Button btPositiveButton, btNegativeButton, btPrinterTest;
    EditText etText;
    int status;
    Object payload;
    private Button btUsePOS;

    private onPrinterInteraction mListener;

    public PrinterDialog() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the constructor. Status, payload and listener go into fields, not
     * arguments, so an instance the system re-creates starts with status 0 and null payload and
     * listener.
     */
    public static PrinterDialog newInstance(int status, Object payload, onPrinterInteraction listener) {
        PrinterDialog fragment = new PrinterDialog();
        fragment.status = status;
        fragment.payload = payload;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_popup, container, false);
        btPositiveButton = view.findViewById(R.id.btn_positive);
        btNegativeButton = view.findViewById(R.id.btn_negative);
        btPrinterTest = view.findViewById(R.id.bt_printer_test);
        etText = view.findViewById(R.id.et_printer_mac);
        btUsePOS = view.findViewById(R.id.bt_use_pos);

        // With no saved MAC the default is null, and setText(null) leaves the field empty.
        String macNumber = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE).getString("printerMac", null);
        etText.setText(macNumber);

        btPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty test runs on the untrimmed text, so a field of only spaces passes and
                // the listener receives an empty MAC after trim.
                if (etText.getText() == null || etText.getText().toString().isEmpty()) {
                    etText.setError("Please enter printer mac number");
                } else {
                    String mac = etText.getText().toString().trim();
                    if (mListener != null) {
                        mListener.onPrinterOK(status, payload, mac);
                    }
                    // Close dialog
                    dismiss();
                }
            }
        });

        btNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel needs no MAC and closes the dialog even when no listener is set.
                if (mListener != null) {
                    mListener.onPrinterCancel(status, payload);
                }
                // Close dialog
                dismiss();
            }
        });

        btPrinterTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same empty-field check as OK, but the MAC goes to onPrinterTest
                // instead.
                if (etText.getText() == null || etText.getText().toString().isEmpty()) {
                    etText.setError("Please enter printer mac number");
                } else {
                    String mac = etText.getText().toString().trim();
                    if (mListener != null) {
                        mListener.onPrinterTest(status, payload, mac);
                    }
                    // Close dialog
                    dismiss();
                }
            }
        });

        btUsePOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onUsePOS carries neither status, payload nor MAC.
                if (mListener != null) {
                    mListener.onUsePOS();
                }
                // Close dialog
                dismiss();
            }
        });
        // Keeps the keyboard hidden when the dialog opens, even though the MAC field can take
        // focus.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, clicks still dismiss the dialog but no callback fires.
        mListener = null;
    }


    /**
     * One callback per button; status and payload echo the values given to newInstance.
     */
    public interface onPrinterInteraction {
        void onPrinterOK(int status, Object payload, String mac);

        void onPrinterCancel(int status, Object payload);

        void onPrinterTest(int status, Object payload, String mac);

        void onUsePOS();
    }

}
