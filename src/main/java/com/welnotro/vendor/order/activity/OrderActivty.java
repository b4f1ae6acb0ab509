/*
 * Hosts the order dashboard and every route that leads a vendor to a single order. New orders
 * arrive either as an intent extra from OrderService or through the Otto bus while the screen is
 * resumed. They are shown one order dialog at a time, with the rest of the list riding along and
 * coming back through onFragmentInteraction. A pin, scanned code, NFC tag id or typed ref is
 * resolved and opens OrderViewActivity with the delivery method used. The list fragment registers
 * as updateDataListener and supplies orders, and one AnalogicsThermalPrinter connection is shared
 * by the list, the dialogs and printing until destroy.
 */
package com.welnotro.vendor.order.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.analogics.thermalAPI.Bluetooth_Printer_2inch_ThermalAPI;
import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.squareup.otto.Subscribe;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.event.InternetConnectivityEvent;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.event.OrderUpdateEvent;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.OrderReviewFragment;
import com.welnotro.vendor.order.adapter.NavigationAdapter;
import com.welnotro.vendor.order.fragment.CartCancelDialog;
import com.welnotro.vendor.order.fragment.OrderFragment;
import com.welnotro.vendor.order.fragment.OrderPinFragment;
import com.welnotro.vendor.order.fragment.PrinterDialog;
import com.welnotro.vendor.order.receiver.OrderServiceStartReceiver;
import com.welnotro.vendor.order.service.OrderService;
import com.welnotro.vendor.util.ApplicationConstants;
import com.welnotro.vendor.util.EventUtil;
import com.welnotro.vendor.util.PrinterUtils;

import java.io.IOException;
import java.util.List;

/**
 * The dashboard: confirmed and processed orders (OrderFragment), the review dialogs of new orders,
 * finding an order for hand-over by pin, QR code, NFC card or search, the drawer, printer setup
 * and logout. The history screens extend it and put their own list in rl_base_container.
 */
public class OrderActivty extends AppCompatActivity implements OrderFragment.OnFragmentInteractionListener, OrderReviewFragment.OnFragmentInteractionListener {

    /**
     * Protected so subclasses reuse the same toolbar views and the fragment slot.
     */
    protected TextView tvTitle;
    protected DecoratedBarcodeView dbvScanner;
    protected ImageView ivPinOrder;
    protected ImageView ivScanOrder;
    protected ImageView ivSearchOrder;
    protected View btnMenu;
    protected Switch switchShowScanner;
    protected View rlRefresh;
    protected Fragment fragment;

    //*************** Printer Code ******************//
    public AnalogicsThermalPrinter conn = new AnalogicsThermalPrinter();

    /**
     * True while an NFC card found no local order and the list is being fetched again; the list
     * fragment then calls checkForTagIdAgain.
     */
    public boolean waitingForCheck = false;

    DrawerLayout dlOrder;
    RecyclerView rvNavigation;
    ProgressBar pbOrder;
    EditText etSearchOrder;
    /**
     * Set while an order dialog is shown and cleared by removeOrderFragment;
     * showOrderAcceptDialogsFor uses it to allow only one dialog at a time.
     */
    OrderReviewFragment orderReviewFragment;
    /**
     * The single current list listener; a later registration replaces an earlier one, and it stays
     * null until a fragment registers.
     */
    UpdateDataListener updateDataListener;
    /**
     * The list last handed over by setOrders; search looks only here, not in the database.
     */
    List<Order> orders;
    /**
     * NFC tag id remembered across the refetch that checkForTagIdAgain completes.
     */
    String waitingTagId;
    /**
     * Last decoded text, used to drop repeated reads of the same code.
     */
    String lastScannedText;
    private PendingIntent mPendingIntent;
    protected NfcAdapter mNfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        dlOrder = (DrawerLayout) findViewById(R.id.dl_order);
        rvNavigation = (RecyclerView) findViewById(R.id.rv_navigation);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        dbvScanner = (DecoratedBarcodeView) findViewById(R.id.dbv_scanner);
        ivPinOrder = (ImageView) findViewById(R.id.iv_pin_order);
        ivScanOrder = (ImageView) findViewById(R.id.iv_scan_order);
        ivSearchOrder = (ImageView) findViewById(R.id.iv_search_order);
        btnMenu = findViewById(R.id.btn_menu);
        switchShowScanner = (Switch) findViewById(R.id.sw_show_scanner);
        rlRefresh = findViewById(R.id.rl_refresh);
        pbOrder = (ProgressBar) findViewById(R.id.pb_order);
        etSearchOrder = (EditText) findViewById(R.id.et_search_order);

        rvNavigation.setLayoutManager(new LinearLayoutManager(this));
        rvNavigation.setAdapter(new NavigationAdapter(this));
        findViewById(R.id.iv_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlOrder.openDrawer(GravityCompat.START);
            }
        });

        setupToolbarActions();
        setupScanner();
        setupNfcAdapter();

        // Called after the views are found because createBaseView sets tvTitle.
        createBaseView();

        // A re-created screen goes on with the review dialog it restored.
        orderReviewFragment = (OrderReviewFragment) getSupportFragmentManager().findFragmentByTag("order");
        // Opened by OrderService with the orders it found; without them this starts the polling.
        showOrderAcceptDialogsFor((List<Order>) getIntent().getSerializableExtra(ApplicationConstants.NEW_ORDERS));
    }

    /**
     * The dashboard list. Subclasses put their own list fragment under the tag "vendor"; a
     * re-created screen keeps the one it restored.
     */
    protected void createBaseView() {
        tvTitle.setText("Dashboard");
        fragment = OrderFragment.newInstance("Dashboard", "Dashboard", conn);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("vendor") == null) {
            fragmentManager.beginTransaction().add(R.id.rl_base_container, fragment, "vendor").commit();
        }
    }

    private void setupToolbarActions() {
        // Each toolbar tap logs its analytics event before acting, so the counts include taps that
        // find nothing.
        ivPinOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(getApplicationContext(), EventUtil.DASHBOARD_BTN_PIN);
                showPinDialog();
            }
        });
        ivScanOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(getApplicationContext(), EventUtil.DASHBOARD_BTN_QR);
                // Toggling the switch runs its change listener, which saves the choice and starts
                // or stops the camera.
                switchShowScanner.toggle();
            }
        });
        ivSearchOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(getApplicationContext(), EventUtil.DASHBOARD_BTN_ORDER_SEARCH);
                // Shows or hides the search field; hiding it keeps the text already typed.
                etSearchOrder.setVisibility(etSearchOrder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        etSearchOrder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Only the keyboard's search action triggers a lookup; other actions return false
                // so the default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOrder(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(getApplicationContext(), EventUtil.DASHBOARD_BTN_MENU);
                // Opens MenuActivity on top; this screen stays below it in the stack.
                startActivity(new Intent(OrderActivty.this, MenuActivity.class));
            }
        });
        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history lists fetch again in updateData; the dashboard list fetches in
                // updateWithNewData (its updateData only reloads the stored orders).
                if (updateDataListener != null) {
                    updateDataListener.updateData();
                    updateDataListener.updateWithNewData();
                }
            }
        });
    }

    private void setupScanner() {
        // Defaults to on when no choice has been saved.
        switchShowScanner.setChecked(getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(ApplicationConstants.SHOW_SCANNER, true));
        switchShowScanner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves in the background; setupScanner reads the value again on the next
                // create.
                getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(ApplicationConstants.SHOW_SCANNER, isChecked).apply();
                if (isChecked) {
                    resumeScanner();
                } else {
                    pauseScanner();
                    dbvScanner.setVisibility(View.GONE);
                }
            }
        });
        // Decoding continues after each result, so duplicate reads have to be filtered here rather
        // than by the view.
        dbvScanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // The camera reads the same code many times a second while it is in view.
                if (result.getText() == null || result.getText().equals(lastScannedText))
                    return;
                lastScannedText = result.getText();
                // The decoded text is matched as a vendor ref in the local database, with no
                // server call.
                handOverOrSay(DbHandler.getDbHandler(OrderActivty.this).getOrderFromVendorRef(lastScannedText),
                        ApplicationConstants.QR, "No order found for " + lastScannedText);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                // Only whole reads are used.
            }
        });
    }

    /**
     * Shows and starts the camera when the scanner switch is on.
     */
    protected void resumeScanner() {
        // Clearing the last text lets a code scanned before the pause open its order again.
        lastScannedText = null;
        if (switchShowScanner.isChecked()) {
            dbvScanner.setVisibility(View.VISIBLE);
            dbvScanner.resume();
        } else {
            dbvScanner.setVisibility(View.GONE);
        }
    }

    protected void pauseScanner() {
        dbvScanner.pause();
    }

    private void showPinDialog() {
        OrderPinFragment orderPinFragment = OrderPinFragment.newInstance(null, new OrderPinFragment.OnOrderPinListener() {
            @Override
            public void onOrderPin(String pin) {
                // The pin is looked up locally only, so the pin of an order not yet stored gives
                // the not-found toast.
                handOverOrSay(DbHandler.getDbHandler(OrderActivty.this).getOrderFromPin(pin),
                        ApplicationConstants.PIN, "No order found for pin " + pin);
            }
        });
        orderPinFragment.show(getSupportFragmentManager(), "pin");
    }

    /**
     * Looks the order ref up in the list this screen shows.
     */
    private void searchOrder(String orderRef) {
        // orders is null until the list fragment calls setOrders, and until then every search
        // reports not found.
        if (orders != null) {
            for (Order order : orders) {
                // Case is ignored, so "ab12" matches an order id "AB12"; the first match wins.
                if (orderRef.equalsIgnoreCase(order.getOrderId())) {
                    openOrderForHandOver(order, "search");
                    return;
                }
            }
        }
        Toast.makeText(this, "No order found for " + orderRef, Toast.LENGTH_SHORT).show();
    }

    private void openOrderForHandOver(Order order, String deliveryMethod) {
        Intent intent = new Intent(this, OrderViewActivity.class);
        intent.putExtra(ApplicationConstants.ORDER, order);
        intent.putExtra(ApplicationConstants.PARENT_SCREEN, ApplicationConstants.ORDER_ACTION);
        // Records how the order was found: the QR, PIN or NFC constant, or the literal "search".
        intent.putExtra(ApplicationConstants.DELIVERY_METHOD, deliveryMethod);
        startActivity(intent);
    }

    /**
     * Opens the order found for hand-over, or says that none was found.
     */
    private void handOverOrSay(Order order, String deliveryMethod, String notFound) {
        if (order != null) {
            openOrderForHandOver(order, deliveryMethod);
        } else {
            Toast.makeText(this, notFound, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupNfcAdapter() {
        // Null on a device without NFC; the lifecycle methods check for that before any dispatch
        // call.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            Log.d("hb", "nfc enabled");
        } else {
            Log.d("hb", "nfc disabled");
        }
        // FLAG_ACTIVITY_SINGLE_TOP delivers a discovered tag to this instance through onNewIntent.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the launch intent, so getIntent later returns this tag intent.
        setIntent(intent);
        // Other intents that reach this instance are ignored here.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            // A tag intent without an id extra is ignored.
            if (id != null) {
                findOrderForTag(toHex(id));
            }
        }
    }

    /**
     * Two uppercase hex digits per byte, first byte first: bytes 0x0A and 0xFF give "0AFF", and a
     * negative byte still prints two digits because %02X formats a byte as unsigned.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    private void findOrderForTag(String tagId) {
        // Tag ids are compared in the uppercase hex form built by toHex.
        Order order = DbHandler.getDbHandler(this).getOrderFromTagId(tagId);
        if (order == null && updateDataListener != null) {
            // The card's order may be newer than the stored list: look again after it is fetched.
            waitingTagId = tagId;
            waitingForCheck = true;
            updateDataListener.updateWithNewData();
        } else {
            handOverOrSay(order, ApplicationConstants.NFC, "No order found for this card");
        }
    }

    /**
     * Does one lookup and no further refetch, so a tag still absent after the refresh gets the
     * not-found toast.
     */
    public void checkForTagIdAgain() {
        waitingForCheck = false;
        handOverOrSay(DbHandler.getDbHandler(this).getOrderFromTagId(waitingTagId), ApplicationConstants.NFC, "No order found for this card");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static, so it reflects whichever instance was resumed last, including a subclass.
        MainApplication.isOrderActivityOpen = true;
        // Registered only between resume and pause, so bus events posted while paused are not
        // received here.
        MainApplication.bus.register(this);
        resumeScanner();
        if (mNfcAdapter != null) {
            // Null filters route every discovered tag to this activity while it is in front.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.isOrderActivityOpen = false;
        // Pairs with the register in onResume; the two must stay balanced, since each pause
        // follows a resume.
        MainApplication.bus.unregister(this);
        pauseScanner();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the printer connection shared with the list and dialogs; an error while closing
        // is only printed.
        diConnectPrinter();
    }

    /**
     * Otto only sees this in a subclass that declares it again with @Subscribe.
     */
    @Subscribe
    public void onNewOrderEvent(NewOrderEvent newOrderEvent) {
        // The event's own list is passed on, so its first entry is removed from it.
        showOrderAcceptDialogsFor(newOrderEvent.orders);
    }

    @Subscribe
    public void onInternetConnectivityEvent(InternetConnectivityEvent internetConnectivityEvent) {
        // Connectivity changes are ignored while no list has registered.
        if (updateDataListener != null) {
            if (internetConnectivityEvent.isConnected)
                updateDataListener.internetPresent();
            else
                updateDataListener.noInternet();
        }
    }

    @Subscribe
    public void onOrderUpdateEvent(OrderUpdateEvent orderUpdateEvent) {
        updateListeners();
    }

    public void registerDataListener(UpdateDataListener updateDataListener) {
        this.updateDataListener = updateDataListener;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    private void updateListeners() {
        if (updateDataListener != null) {
            updateDataListener.updateData();
        }
    }

    private void startOrderService() {
        Intent intent = new Intent(this, OrderService.class);
        // Starting a service that is already running only delivers a new start command; it does
        // not create a second instance.
        startService(intent);
    }

    private void showOrderFragment(Order showedOrder, List<Order> otherOrders) {
        // The dialog gets the shared printer connection and the remaining list, and reports back
        // to this activity.
        orderReviewFragment = OrderReviewFragment.newInstance(conn, showedOrder, otherOrders, this);
        // Not cancelable, so the dialog closes only through accept or reject.
        orderReviewFragment.setCancelable(false);
        orderReviewFragment.show(getSupportFragmentManager(), "order");
    }

    /**
     * Takes the first order off the list, changing the caller's list, and passes on the rest;
     * onFragmentInteraction feeds the remainder back. Every poll brings the orders that are still
     * new again, so while a dialog is open its queue already holds them. A null or empty list
     * restarts the order service and reloads the list.
     */
    protected void showOrderAcceptDialogsFor(List<Order> orders) {
        if (orders != null && orders.size() > 0) {
            if (orderReviewFragment != null)
                return;
            Order newOrder = orders.get(0);
            // remove(0) needs a mutable list; a fixed-size list would throw here.
            orders.remove(0);
            showOrderFragment(newOrder, orders);
        } else {
            startOrderService();
            updateListeners();
        }
    }

    private void removeOrderFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && orderReviewFragment != null) {
            // Removed directly instead of dismissed; clearing the field lets the next order open a
            // dialog.
            fragmentManager.beginTransaction().remove(orderReviewFragment).commit();
            orderReviewFragment = null;
        }
    }

    @Override
    public void onFragmentInteraction(Order showedOrder, List<Order> remainingOrders) {
        // Removal comes first because showOrderAcceptDialogsFor returns early while
        // orderReviewFragment is set.
        removeOrderFragment();
        showOrderAcceptDialogsFor(remainingOrders);
    }

    @Override
    public void showProgressBar() {
        pbOrder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgressBar() {
        pbOrder.setVisibility(View.GONE);
    }

    public void showLogoutPopUp() {
        // The dialog's code and payload come back in the callbacks, where they are ignored.
        CartCancelDialog cartCancelDialog = CartCancelDialog.newInstance("Logout", "Do you really want to logout", 1, null, new CartCancelDialog.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(int code, Object object) {
                logout();
            }

            @Override
            public void onCancel(int code, Object object) {
                // Nothing changes; the dialog closes itself.
            }
        });
        // Not cancelable, so it closes only through confirm or cancel.
        cartCancelDialog.setCancelable(false);
        cartCancelDialog.show(getSupportFragmentManager(), "logout");
    }

    private void logout() {
        // apply updates the in-memory values at once, so LoginActivity finds no token and shows
        // the form instead of skipping it.
        getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(ApplicationConstants.PREF_AUTH_TOKEN)
                .remove(ApplicationConstants.PREF_USER_ID)
                .remove(ApplicationConstants.USER_NAME)
                .remove(ApplicationConstants.LOCATION_ID)
                .apply();
        // The one-minute alarm would start the polling again.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, OrderServiceStartReceiver.class), 0));
        stopService(new Intent(this, OrderService.class));
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the login screen
        // cannot return to an order screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void showPrinterDialog() {
        PrinterDialog printerDialog = PrinterDialog.newInstance(1, null, new PrinterDialog.onPrinterInteraction() {
            @Override
            public void onPrinterOK(int status, Object payload, String mac) {
                SharedPreferences.Editor editor = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putString(ApplicationConstants.PRINTER_MAC, mac);
                editor.apply();
                // Saving a printer switches printing back from POS to Bluetooth for this process
                // only, since PRINTER is not persisted.
                UrlConstant.PRINTER = UrlConstant.Printer.BLUETOOTH;
                // The next print opens the saved address.
                diConnectPrinter();
            }

            @Override
            public void onPrinterCancel(int status, Object payload) {
                // Nothing changes; the dialog closes itself.
            }

            @Override
            public void onPrinterTest(int status, Object payload, String mac) {
                // Closed first so the test opens the address typed, not the one in use.
                diConnectPrinter();
                connectprinter(mac, null);
            }

            @Override
            public void onUsePOS() {
                // Only the in-memory choice changes; the saved MAC stays for a later switch back.
                UrlConstant.PRINTER = UrlConstant.Printer.POS;
            }
        });
        printerDialog.show(getSupportFragmentManager(), "printer");
    }

    /***************************** Printer Code *************************************/
    public void connectprinter(String mac, String text) {
        // A new task per call; THREAD_POOL_EXECUTOR lets prints run alongside other AsyncTasks
        // instead of waiting in the serial queue.
        PrinterConnect pc = new PrinterConnect(conn, mac, text);
        pc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void diConnectPrinter() {
        try {
            conn.closeBT();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getMacNumber() {
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("sh_pref", Activity.MODE_PRIVATE);
        // Null when no printer was ever saved.
        String prefMac = prefs.getString("printerMac", null);
        return prefMac;
    }

    /**
     * Prints over the open connection, or opens mac and prints there. A null text prints a blank
     * line, which is the printer test.
     */
    class PrinterConnect extends AsyncTask<Void, Integer, Boolean> {

        /**
         * The connection handed over by the activity, the same object the list and dialogs use.
         */
        AnalogicsThermalPrinter conn;
        String mac;
        String text;

        public PrinterConnect(AnalogicsThermalPrinter conn, String mac, String text) {
            this.conn = conn;
            this.mac = mac;
            this.text = text;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean bol;
            try {
                // This local shadows the field; this.text holds the caller's value.
                String text = "";
                // The test line is a single space followed by the library's line feed.
                if (this.text == null) {
                    Bluetooth_Printer_2inch_ThermalAPI obj = new Bluetooth_Printer_2inch_ThermalAPI();
                    text = text + " ";
                    text = text + obj.line_Feed();
                } else {
                    text = this.text;
                }
                // Tries the current connection through PrinterUtils first; only when that returns
                // false is mac opened and the text sent again.
                if (PrinterUtils.printData(conn, text)) {
                    return true;
                }
                // A null mac is passed to openBT as it is; any exception there ends as false.
                this.conn.openBT(mac);
                // The result of printing on the newly opened connection is returned as is, and the
                // connection stays open for later prints.
                bol = this.conn.printData(text);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception ends as false, which shows the toast below.
                bol = false;
            }
            return bol;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the toast is shown directly.
            if (!result) {
                Toast.makeText(OrderActivty.this, "Printer not connected", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
