/*
 * Shows one day's per-item sales report and prints it. Creating the view builds today's date as
 * "y-M-d" for the server and a readable label, then fetches sale items and category data. Picking
 * a date repeats both fetches. Sale items fill saleItemsList, the totals and the list view, while
 * category data is kept in categorySalesData only for the category print. Both print actions read
 * these shared fields, so they print whatever the last completed responses left there.
 */
package com.welnotro.vendor.order.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.SaleItem;
import com.welnotro.vendor.model.SalesData;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.adapter.SalesItemListAdapter;
import com.welnotro.vendor.util.EventUtil;
import com.welnotro.vendor.util.PrinterUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SalesReportFragment extends Fragment {

    TextView tvOrderTime, tvSalesTotal, tvTotalQauntity;
    RecyclerView rvSalesItem;

    /**
     * Backing list for the plain print; only server responses change it, and null or failed
     * responses clear it.
     */
    ArrayList<SaleItem> saleItemsList = new ArrayList<>();
    SalesItemListAdapter salesItemListAdapter;
    String orderTime;
    private Calendar currentTime;
    /**
     * This total and totalQuantity come from the last updateOrderItemsInUi call; print reuses them
     * instead of recomputing.
     */
    private double totalAmount;
    private int totalQuantity;
    private TextView tvPrint;
    private TextView tvPrintCategoryReport;
    String formattedOrderTime;

    AnalogicsThermalPrinter conn;
    /**
     * Stays null until the category request succeeds. It is reset to null when that request fails
     * or when sale items come back null.
     */
    private SalesData categorySalesData;


    public SalesReportFragment() {
        // Required empty public constructor
    }

    /**
     * conn is used only for Bluetooth printing. It lives in a field, not in the arguments: a
     * fragment the system re-creates takes its report screen's conn in onAttach.
     */
    public static SalesReportFragment newInstance(AnalogicsThermalPrinter conn) {
        SalesReportFragment fragment = new SalesReportFragment();
        fragment.conn = conn;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sales_report, container, false);
        tvOrderTime = (TextView) view.findViewById(R.id.tv_sales_time);
        tvSalesTotal = (TextView) view.findViewById(R.id.tv_sales_total);
        tvTotalQauntity = (TextView) view.findViewById(R.id.tv_qty);
        rvSalesItem = (RecyclerView) view.findViewById(R.id.rv_sales_items);
        tvPrint = (TextView) view.findViewById(R.id.tv_print);
        tvPrintCategoryReport = (TextView) view.findViewById(R.id.tv_category_print);

        currentTime = Calendar.getInstance();
        // Fields are not zero-padded, and MONTH is zero-based, hence the +1: month index 2 and day
        // 5 give "<year>-3-5".
        orderTime = currentTime.get(Calendar.YEAR) + "-" + (currentTime.get(Calendar.MONTH) + 1) + "-" + currentTime.get(Calendar.DAY_OF_MONTH);
        try {
            // getMonth turns the same numbers into a short month name, giving a label like "5 Mar
            // <year>". If parsing fails, the label falls back to day-month with a dash.
            formattedOrderTime = currentTime.get(Calendar.DAY_OF_MONTH) + " " + getMonth(currentTime.get(Calendar.YEAR) + ", " + (currentTime.get(Calendar.MONTH) + 1) + ", " + currentTime.get(Calendar.DAY_OF_MONTH)) + " " + currentTime.get(Calendar.YEAR);
        } catch (ParseException e) {
            formattedOrderTime = currentTime.get(Calendar.DAY_OF_MONTH) + "-" + (currentTime.get(Calendar.MONTH) + 1) + " " + currentTime.get(Calendar.YEAR);
        }

        tvOrderTime.setText(formattedOrderTime);
        MainApplication mainApplication = (MainApplication) getActivity().getApplication();
        // When the config forbids printing, both print buttons are hidden but keep their space in
        // the layout (INVISIBLE, not GONE).
        if(!mainApplication.getConfig().is_print_allowed()){
            tvPrint.setVisibility(View.INVISIBLE);
            tvPrintCategoryReport.setVisibility(View.INVISIBLE);
        }
        tvOrderTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDatePickerDialog();
            }
        });

        tvPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.logBaseEvent(getActivity(),"sale_rpt_plain");
                print();
            }
        });
        tvPrintCategoryReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtil.logBaseEvent(getActivity(),"sale_rpt_catgeory_wise");
                printCategoryReport();
            }
        });

        // First load for today; this call also sends the category request.
        getSalesReportFromServer(orderTime);
        return view;
    }

    private void startDatePickerDialog() {

        Calendar current = Calendar.getInstance();
        // The picker opens on the device's current date each time, not on the last picked date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Same unpadded format as in onCreateView, except the fallback label
                        // separates day and month with a space.
                        orderTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        try {
                            formattedOrderTime = dayOfMonth + " " + getMonth(year + ", " + (monthOfYear + 1) + ", " + dayOfMonth) + " " + year;
                        } catch (ParseException e) {
                            formattedOrderTime = dayOfMonth + " " + (monthOfYear + 1) + " " + year;
                        }
                        tvOrderTime.setText(formattedOrderTime);
                        // The report for the picked day is requested before the future-date check
                        // below, so a future date still triggers the requests and the toast is
                        // only a notice.
                        getSalesReportFromServer(orderTime);

                        Calendar datePickeCalender = Calendar.getInstance();
                        datePickeCalender.set(year, monthOfYear, dayOfMonth);
                        // Midnight of the picked day; milliseconds keep their current value. The
                        // comparison is against currentTime, taken when the view was created.
                        datePickeCalender.set(Calendar.HOUR_OF_DAY, 0);
                        datePickeCalender.set(Calendar.MINUTE, 0);
                        datePickeCalender.set(Calendar.SECOND, 0);
                        // Because the picked day is set to midnight, today normally compares
                        // earlier than currentTime and is not flagged; any later day is.
                        if (datePickeCalender.getTimeInMillis() > currentTime.getTimeInMillis()) {
                            //future
                            Toast.makeText(getActivity(), "Sales Reports can't be generated for future dates", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void getSalesReportFromServer(String orderTime) {
        // Does nothing when the fragment is not attached to an activity.
        if (getActivity() != null) {
            String url = UrlConstant.SALES_REPORT + orderTime;
            SimpleHttpAgent<SaleItem[]> saleItemsHttpAgent = new SimpleHttpAgent<>(getActivity(), url, new ResponseListener<SaleItem[]>() {
                @Override
                public void response(SaleItem[] saleItems) {
                    // A null body is treated as a day with no sales: list and totals are reset and
                    // category data is dropped.
                    if (saleItems == null) {
                        saleItemsList.clear();
                        updateUiWithZeroOrder();
                        categorySalesData= null;
                    } else {
                        // Category data is fetched again here once sale items arrive, in addition
                        // to the request sent right after this one.
                        getCategorySalesReportFromServer(orderTime);
                        saleItemsList.clear();
                        // The list kept for printing and the list handed to the adapter are two
                        // separate lists built from the same array.
                        saleItemsList.addAll(Arrays.asList(saleItems));
                        updateOrderItemsInUi(Arrays.asList(saleItems));
                    }

                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String error) {
                    // On error categorySalesData is left as it was; only sale items and totals are
                    // cleared.
                    Toast.makeText(getActivity(), "Not able to get any order", Toast.LENGTH_LONG).show();
                    // The screen and the list a print reads are both reset.
                    saleItemsList.clear();
                    updateUiWithZeroOrder();
                }
            }, SaleItem[].class);
            saleItemsHttpAgent.get();
            // Sent right after the sale-items request is started, not after its response.
            getCategorySalesReportFromServer(orderTime);
        }
    }
    private void getCategorySalesReportFromServer(String orderTime) {
        if (getActivity() != null) {
            String url = UrlConstant.SALES_REPORT_PRINT + orderTime;
            SimpleHttpAgent<SalesData> salesDataHttpAgent = new SimpleHttpAgent<>(getActivity(), url, new ResponseListener<SalesData>() {
                @Override
                public void response(SalesData salesData) {
                    categorySalesData = salesData;

                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String error) {
                    // Cleared on error, so the category print reports the data unavailable rather
                    // than printing earlier data.
                    categorySalesData=null;
                    Toast.makeText(getActivity(), "Not able to get category data ", Toast.LENGTH_LONG).show();
                }
            }, SalesData.class);
            salesDataHttpAgent.get();
        }
    }

    /**
     * Parses text in the "yyyy, MM, d" pattern in English and returns the abbreviated month name
     * in the device's default locale. Month "3" gives "Mar" in an English locale. Text that does
     * not match the pattern throws ParseException.
     */
    private static String getMonth(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy, MM, d", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        String monthName = new SimpleDateFormat("MMM").format(cal.getTime());
        return monthName;
    }

    private void updateUiWithZeroOrder() {
        updateOrderItemsInUi(new ArrayList<SaleItem>());
    }

    /**
     * Sums quantity and amount from strings. Quantities "2" and "3" with amounts "10.5" and "4"
     * give 5 and 14.5, shown as "₹ 14.50". A non-numeric or null string throws from the parse
     * call.
     */
    private void updateOrderItemsInUi(List<SaleItem> saleItems) {
        if (getActivity() != null) {
            totalQuantity = 0;
            totalAmount = 0;
            for (SaleItem saleItem : saleItems) {
                totalQuantity += Integer.parseInt(saleItem.getTotalQuantity());
                totalAmount += Double.parseDouble(saleItem.getTotalSaleAmount());
            }
            updateAggrgateValue(totalAmount, totalQuantity);

            // The adapter is created once and reused; a new one is made only if none exists or the
            // RecyclerView has none.
            if (salesItemListAdapter != null && rvSalesItem.getAdapter() != null) {
                salesItemListAdapter.changeSalesItemsList(saleItems);
                salesItemListAdapter.notifyDataSetChanged();
            } else {
                salesItemListAdapter = new SalesItemListAdapter(getActivity(), saleItems);
                rvSalesItem.setAdapter(salesItemListAdapter);
            }
        }
    }

    private void updateAggrgateValue(double totalAmount, int totalQuantity) {
        // The amount is shown with two decimals after the rupee sign. String.format uses the
        // default locale, so the decimal separator follows it.
        tvSalesTotal.setText(String.format("\u20B9 %.2f", totalAmount));
        tvTotalQauntity.setText(String.format("%d", totalQuantity));
    }

    private void print() {
        // Vendor name falls back to an empty string when no "userName" is stored.
        String vendorName = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE).getString("userName", "");
        // Bluetooth printing uses conn and POS printing uses the activity; a PRINTER value
        // matching neither case prints nothing.
        switch (UrlConstant.PRINTER){
            case BLUETOOTH:
                PrinterUtils.printSalesReport(conn,vendorName,formattedOrderTime,totalQuantity,totalAmount,saleItemsList);
                break;
            case POS:
                PrinterUtils.printSalesReportPOS(vendorName,formattedOrderTime,totalQuantity,totalAmount,saleItemsList,getActivity());
        }
    }
    private void printCategoryReport() {
        String username = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE).getString("userName", "");
        // Only POS has a category print; with any other PRINTER value the click does nothing.
        switch (UrlConstant.PRINTER) {
            case POS:
                if (categorySalesData != null) {
                    PrinterUtils.printCategorySalesReportPOS(categorySalesData.getSalesReport(), getActivity());
                }else{
                    Toast.makeText(getActivity(),"Category Report Unvailable",Toast.LENGTH_SHORT).show();
                }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A conn passed to newInstance is kept; only a missing one is taken from OrderActivty.
        if (conn == null && context instanceof OrderActivty) {
            conn = ((OrderActivty) context).conn;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
