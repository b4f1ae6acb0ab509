/*
 * Shows the payment layout and wires its bt_payment button so that each click calls makePayment.
 */
package com.welnotro.vendor.order.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.welnotro.vendor.R;

public class PaymentActivity extends AppCompatActivity {

    Button btPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // The button is looked up after setContentView, because it belongs to activity_payment.
        btPayment = (Button) findViewById(R.id.bt_payment);
        btPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePayment();
            }
        });
    }

    private void makePayment() {

    }
}
