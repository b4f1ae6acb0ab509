/*
 * Dialog for entering or changing the printer MAC, prefilled from the "printerMac" entry of the
 * "sh_pref" preferences. Each of the four buttons (positive, negative, test and use-POS) forwards
 * to one onPrinterInteraction method and then dismisses. The int status and Object payload handed
 * to newInstance come back unchanged in the first three callbacks. The positive and test buttons
 * need a non-empty field; otherwise they show an error on it and leave the dialog open. The
 * listener is set only by newInstance and dropped in onDetach.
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

public class PrinterSettingsDialog extends DialogFragment {
    String title;
    String text;

    Button btPositiveButton, btNegativeButton, btPrinterTest;
    EditText etText;
    int status;
    Object payload;
    private Button btUsePOS;

    private onPrinterInteraction mListener;

    public PrinterSettingsDialog() {
        // Required empty public constructor
    }

    /**
     * Fields, not arguments, carry status, payload and listener. An instance the system re-creates
     * starts with status 0 and both references null, so its buttons only dismiss.
     */
    public static PrinterSettingsDialog newInstance(int status, Object payload, onPrinterInteraction listener) {
        PrinterSettingsDialog fragment = new PrinterSettingsDialog();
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

        // Reads the stored MAC; with none stored, setText(null) shows an empty field.
        String macNumber = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE).getString("printerMac", null);
        etText.setText(macNumber);

        btPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input passes this check because it is not trimmed first; trim
                // then sends "" to the listener.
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

        // No validation here: cancel reports status and payload and closes in every case.
        btNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Same validation as the positive button; a valid MAC goes to onPrinterTest
                // instead of onPrinterOK.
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

                // This callback gets no status, payload or MAC.
                if (mListener != null) {
                    mListener.onUsePOS();
                }
                // Close dialog
                dismiss();
            }
        });
        // Opens with the soft keyboard hidden although the layout contains the MAC field.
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
        // Clicks after detaching still dismiss but reach no listener.
        mListener = null;
    }


    /**
     * Implemented by the listener passed to newInstance, with one method per button.
     */
    public interface onPrinterInteraction {
        void onPrinterOK(int status, Object payload, String mac);

        void onPrinterCancel(int status, Object payload);

        void onPrinterTest(int status, Object payload, String mac);

        void onUsePOS();
    }

}
