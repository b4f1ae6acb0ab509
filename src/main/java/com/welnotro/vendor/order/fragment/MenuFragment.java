/*
 * Shows a vendor's menu for one occasion as tabs, one tab per product category. onCreateView reads
 * the location id from shared preferences and starts two requests: one for the enable-all state,
 * which sets the switch, and one from getOccassionList. If ocassionId is positive,
 * getOccassionList loads that occasion's menu directly and hides the spinner and switch. Otherwise
 * it fetches the location's occasions, fills the spinner, preselects the occasion running now, and
 * loads a menu on each selection. getCategoriesFor groups each menu response by category and hands
 * it to one MenuPagerAdapter, which is created once and then refilled.
 */
package com.welnotro.vendor.order.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Category;
import com.welnotro.vendor.model.EnableAll;
import com.welnotro.vendor.model.Ocassion;
import com.welnotro.vendor.model.OcassionReposne;
import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.model.ProductResponse;
import com.welnotro.vendor.model.Vendor;
import com.welnotro.vendor.model.VendorResponse;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.adapter.MenuPagerAdapter;
import com.welnotro.vendor.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MenuFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    ViewPager vpMenu;
    TabLayout menuTabLayout;
    Switch swEnableAll;
    Spinner spOcassion;
    private long vendorId;
    private String vendorName;
    /**
     * Null until the first updateUi call made while the activity is attached; from then on the
     * same adapter is refilled with changeCategories instead of being replaced.
     */
    MenuPagerAdapter menuPagerAdapter;
    ArrayList<Category> realmResults;
    long locationId;
    Vendor vendor;
    ProgressBar pbLoader;
    /**
     * Zero or less means occasions are chosen from the spinner; a positive value fixes one
     * occasion and hides the spinner and switch.
     */
    long ocassionId = 0 ;

    /**
     * The ids go into fields and the arguments, which a re-created fragment reads back. ocassionId
     * stays 0 unless setOcassionId is called before onCreateView, and that value decides which mode
     * getOccassionList takes.
     */
    public static MenuFragment newInstance(long vendorId, String vendorName) {
        MenuFragment fragment = new MenuFragment();
        fragment.vendorId = vendorId;
        fragment.vendorName = vendorName;
        Bundle args = new Bundle();
        args.putLong("vendorId", vendorId);
        args.putString("vendorName", vendorName);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Must run before onCreateView, because getOccassionList reads the field there. The value is
     * not put in the arguments, so onCreate does not restore it and a re-created fragment falls
     * back to 0.
     */
    public void setOcassionId(long ocassionId){
        this.ocassionId = ocassionId;
    }


    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vendorId = getArguments().getLong("vendorId");
            vendorName = getArguments().getString("vendorName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        vpMenu = (ViewPager) view.findViewById(R.id.vp_menu_pager);
        menuTabLayout = (TabLayout) view.findViewById(R.id.tl_menu);
        swEnableAll = (Switch) view.findViewById(R.id.sw_enable_diable);
        spOcassion = (Spinner)view.findViewById(R.id.sp_ocassion);
        pbLoader = (ProgressBar) view.findViewById(R.id.pb_menu);

        if(vendor != null){
            vendor = vendor.clone();
        }

        // With nothing stored, this defaults to 1, as in getOccassionList.
        locationId = getActivity().getSharedPreferences("sh_pref",Context.MODE_PRIVATE).getLong("locationId",1);
        // Both calls only start requests; their callbacks use the views found above, so these
        // lookups have to come first.
        getEnableAll();
        getOccassionList();

        return view;
    }

    /**
     * On error nothing is done: the switch keeps its layout state and gets no change listener, so
     * toggling it then posts nothing.
     */
    private void getEnableAll() {

        String url = UrlConstant.SALES_ENABLE_ALL_GET;

        SimpleHttpAgent<EnableAll> simpleHttpAgent = new SimpleHttpAgent<>(getActivity(),
                url,
                new ResponseListener<EnableAll>() {
                    @Override
                    public void response(final EnableAll responseObject) {

                        // setChecked runs before the listener below is attached, so showing the
                        // server's state does not post that state back.
                        swEnableAll.setChecked(responseObject.isEnabled());
                        if (responseObject.isEnabled()) {
                            swEnableAll.setText("vendor enabled");
                        } else {
                            swEnableAll.setText("vendor disabled");
                        }

                        swEnableAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    swEnableAll.setText("vendor enabled");
                                } else {
                                    swEnableAll.setText("vendor disabled");
                                }
                                onCheckedChange(isChecked);
                            }
                        });
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int errorCode, String error) {
                    }
                }, EnableAll.class);

        simpleHttpAgent.get();

    }

    /**
     * Posts an EnableAll carrying the switch's new state with an empty serializer map; both the
     * response and any error are ignored.
     */
    private void onCheckedChange(final boolean isChecked) {

        String url = UrlConstant.VENDOR_ENABLE_ALL_POST;

        SimpleHttpAgent<EnableAll> enableAllSimpleHttpAgent = new SimpleHttpAgent<EnableAll>(getActivity(), url, new ResponseListener<EnableAll>() {
            @Override
            public void response(EnableAll responseObject) {

            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
            }
        }, EnableAll.class);


        EnableAll enableAll = new EnableAll();
        enableAll.setEnabled(isChecked);

        enableAllSimpleHttpAgent.post(enableAll, new HashMap<String, JsonSerializer>());


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Example: vendorId 7, ocassionId 3 and locationId 1 give VENDOR_MENU_GET_NEW +
     * "?vendorId=7&occasionId=3&locationId=1&withDisabled=true". The loader shown here is hidden
     * again by either callback.
     */
    private void getCategoriesFor(long vendorId, String vendorName, long ocassionId) {

        pbLoader.setVisibility(View.VISIBLE);
        String url = UrlConstant.VENDOR_MENU_GET_NEW+"?vendorId="+vendorId+"&occasionId="+ocassionId+"&locationId="+locationId+"&withDisabled=true";

        SimpleHttpAgent<VendorResponse> categoryHttpAgent = new SimpleHttpAgent<>(getActivity(),
                url,
                new ResponseListener<VendorResponse>() {
                    @Override
                    public void response(final VendorResponse responseObject) {
                        pbLoader.setVisibility(View.GONE);
                        // A null menu or an empty product list clears the tabs, so the previous
                        // occasion's menu does not stay on screen.
                        if (responseObject != null) {
                            if (responseObject.vendor.menu != null && responseObject.vendor.menu.products.size()>0) {
                                storeAndUpdateUi(responseObject.vendor.menu);
                            } else {
                                updateUi(new ArrayList<Category>());
                            }
                        }

                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int errorCode, String error) {
                        pbLoader.setVisibility(View.GONE);
                        // The error can arrive after the fragment has detached, and a toast needs
                        // a context.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, VendorResponse.class);

        categoryHttpAgent.get();
    }

    /**
     * Groups products by their category string, keeping their order within each group; the
     * category takes the id of its first product. Example: A("Drinks"), B("Snacks"), C("Drinks")
     * give Drinks [A, C] with id A.id and Snacks [B]. Tabs follow the HashMap's iteration order,
     * not the server's order.
     */
    private void storeAndUpdateUi(ProductResponse menu) {
        List<Category> categories = new ArrayList<>();
        HashMap<String,Category> addedCategories = new HashMap<>();
        for(Product product : menu.products){
            if (addedCategories.containsKey(product.getCategory())){
                Category category = addedCategories.get(product.getCategory());
                category.getProducts().add(product);
            }else {
                Category category = new Category();
                category.id = product.id;
                category.name = product.category;
                category.setProducts(new ArrayList<Product>());
                category.getProducts().add(product);
                addedCategories.put(product.getCategory(),category);
            }
        }
        categories.addAll(addedCategories.values());
        updateUi(categories);
    }

    /**
     * If the activity is gone on the first call, nothing happens and the adapter stays null, so
     * the next call tries to create it again. Later calls swap in the new categories and scroll
     * back to the first tab, since the old position may not exist in the new list.
     */
    private void updateUi(List<Category> element) {
        if(menuPagerAdapter == null){
            if(getActivity()!= null){
                menuPagerAdapter = new MenuPagerAdapter(getChildFragmentManager(),element,vendor);
                vpMenu.setAdapter(menuPagerAdapter);
                menuTabLayout.setupWithViewPager(vpMenu);
            }
        }else{
            menuPagerAdapter.changeCategories(element,vendor);
            menuPagerAdapter.notifyDataSetChanged();
            vpMenu.setCurrentItem(0, true);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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

    public void getOccassionList(){
        if (ocassionId > 0){
            // getCategoriesFor shows the loader again straight after this, until its response
            // arrives.
            pbLoader.setVisibility(View.GONE);
            getCategoriesFor(vendorId,vendorName,ocassionId);
            spOcassion.setVisibility(View.GONE);
            swEnableAll.setVisibility(View.GONE);
        }else {
            spOcassion.setVisibility(View.VISIBLE);
            swEnableAll.setVisibility(View.VISIBLE);
            pbLoader.setVisibility(View.VISIBLE);
            // A local that hides the field; same key and default of 1 as in onCreateView.
            long locationId = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE)
                    .getLong("locationId", 1);
            String url = UrlConstant.OCCASION_LIST+"?locationId="+locationId;
            SimpleHttpAgent<OcassionReposne> ocassionReposneSimpleHttpAgent = new SimpleHttpAgent<OcassionReposne>(getActivity(),
                    url,
                    new ResponseListener<OcassionReposne>() {
                        @Override
                        public void response(final OcassionReposne responseObject) {


                            // A null or empty list only hides the loader: the spinner stays empty
                            // and no menu is requested.
                            if (responseObject != null && responseObject.getOcassions().size() > 0) {
                                setOcassion(responseObject);
                            }else {
                                pbLoader.setVisibility(View.GONE);
                            }

                        }
                    },
                    new ContextErrorListener() {
                        @Override
                        public void handleError(int errorCode, String error) {
                            pbLoader.setVisibility(View.GONE);
                        }
                    }, OcassionReposne.class);

            ocassionReposneSimpleHttpAgent.get();
        }


    }

    public OcassionReposne ocassionReposne = new OcassionReposne();

    /**
     * The field must be set before setSpinner, because setSpinner and its selection listener read
     * this field rather than their parameter.
     */
    public void setOcassion(OcassionReposne ocassionReposne){
        this.ocassionReposne = ocassionReposne;
        setSpinner(ocassionReposne);
    }

    private void setSpinner(OcassionReposne response){

        spOcassion.setVisibility(View.VISIBLE);
        Calendar calendar = Calendar.getInstance();

        // Preselect the occasion whose time window contains the current time
        int currentOccasionIndex = 0;
        // Takes the first occasion whose start and end times, as
        // DateTimeUtil.getTodaysTimeFromString returns them, strictly enclose the current time,
        // and marks it current. Example: windows 08:00–11:00 and 12:00–15:00 at 13:00 give index
        // 1; at 11:30 none match and index 0 is kept.
        for (int i=0;i<ocassionReposne.getOcassions().size();i++){
            if (calendar.getTimeInMillis()> DateTimeUtil.getTodaysTimeFromString(ocassionReposne.getOcassions().get(i).startTime)&&calendar.getTimeInMillis()<DateTimeUtil.getTodaysTimeFromString(ocassionReposne.getOcassions().get(i).endTime)){
                ocassionReposne.getOcassions().get(i).isCurrentOccasion = true;
                currentOccasionIndex = i;
                break;
            }
        }

        // Creating adapter for spinner
        ArrayAdapter<Ocassion> dataAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, ocassionReposne.getOcassions());

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spOcassion.setAdapter(dataAdapter );

        // The selection is set before the listener exists; the spinner reports its selection to
        // the listener after layout, and that report starts the first menu load in this mode.
        spOcassion.setSelection(currentOccasionIndex);

        spOcassion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the same list the adapter was built from, so it maps straight
                // to an occasion.
                Ocassion occasion = (ocassionReposne.getOcassions().get(position));
                getCategoriesFor(vendorId,vendorName,occasion.id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
