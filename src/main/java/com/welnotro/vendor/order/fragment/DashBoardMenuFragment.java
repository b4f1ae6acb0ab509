/*
 * Loads one vendor's menu for the stored location and shows it as tabbed pages. onCreate restores
 * the vendor id and name from the arguments, and onCreateView binds the views, reads locationId
 * and calls getCategoriesFor. That request's response passes through storeAndUpdateUi, which
 * groups the flat product list into categories by name. updateUi then sets a MenuPagerAdapter on
 * the ViewPager and links the TabLayout to it. getEnableAll and onCheckedChange read and post an
 * EnableAll flag, tying the switch's checked state to the server.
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
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Category;
import com.welnotro.vendor.model.EnableAll;
import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.model.ProductResponse;
import com.welnotro.vendor.model.UserReposne;
import com.welnotro.vendor.model.Vendor;
import com.welnotro.vendor.model.VendorResponse;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.adapter.MenuPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DashBoardMenuFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashBoardMenuFragment extends Fragment {

    /**
     * Hidden in onCreateView; getEnableAll sets its checked state and label from the server value.
     */
    Switch swEnableAll;
    ViewPager vpMenu;
    TabLayout menuTabLayout;
    MenuPagerAdapter menuPagerAdapter;
    ArrayList<Category> realmResults;
    /**
     * Passed to MenuPagerAdapter in updateUi, and replaced by its own clone() result in
     * onCreateView when it is not null.
     */
    Vendor vendor;
    /**
     * Read from shared preferences before the menu request, because getCategoriesFor builds it
     * into the URL.
     */
    long locationId;
    private long vendorId;
    private String vendorName;
    private OnFragmentInteractionListener mListener;

    public DashBoardMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DashBoardMenuFragment.
     */
    public static DashBoardMenuFragment newInstance(long vendorId, String vendorName) {
        // The vendor id and name also go into the arguments, which a fragment re-created by the
        // system reads back in onCreate.
        DashBoardMenuFragment fragment = new DashBoardMenuFragment();
        fragment.vendorId = vendorId;
        fragment.vendorName = vendorName;
        Bundle args = new Bundle();
        args.putLong("vendorId", vendorId);
        args.putString("vendorName", vendorName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist they overwrite the fields, so a fragment re-created with no fields
        // set gets its vendor id and name back. Without arguments, vendorId stays 0 and vendorName
        // stays null unless newInstance set them.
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
        vpMenu = view.findViewById(R.id.vp_menu_pager);
        menuTabLayout = view.findViewById(R.id.tl_menu);
        swEnableAll = view.findViewById(R.id.sw_enable_diable);
        swEnableAll.setVisibility(View.GONE);
        if (vendor != null) {
            this.vendor = this.vendor.clone();
        }
        // Falls back to 1 when "sh_pref" has no "locationId" entry. This must run before
        // getCategoriesFor, which reads the field.
        locationId = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE).getLong("locationId", 1);
        getCategoriesFor(vendorId, vendorName);
        return view;
    }

    /**
     * Requests the current EnableAll state and shows it on the switch. On an error the switch is
     * left as it was.
     */
    private void getEnableAll() {
        String url = UrlConstant.SALES_ENABLE_ALL_GET;
        SimpleHttpAgent<EnableAll> simpleHttpAgent = new SimpleHttpAgent<EnableAll>(getActivity(), url, new ResponseListener<EnableAll>() {
            @Override
            public void response(EnableAll responseObject) {
                // The state is applied before the listener below is attached, so this setChecked
                // does not trigger onCheckedChange and post back the value just read.
                swEnableAll.setChecked(responseObject.isEnabled());
                if (responseObject.isEnabled())
                    swEnableAll.setText("vendor enabled");
                else {
                    swEnableAll.setText("vendor disabled");
                }
                // After this point, each user toggle relabels the switch and posts the new state.
                swEnableAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b)
                            swEnableAll.setText("vendor enabled");
                        else {
                            swEnableAll.setText("vendor disabled");
                        }
                        onCheckedChange(b);
                    }
                });
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {

            }
        }, EnableAll.class);
        simpleHttpAgent.get();
    }

    /**
     * Posts an EnableAll body with the given flag. The response and errors are both ignored, so
     * the switch keeps the user's choice whatever the server returns.
     */
    private void onCheckedChange(boolean b) {
        String url = UrlConstant.VENDOR_ENABLE_ALL_POST;
        SimpleHttpAgent<EnableAll> simpleHttpAgent = new SimpleHttpAgent<EnableAll>(getActivity(), url, new ResponseListener<EnableAll>() {
            @Override
            public void response(EnableAll responseObject) {

            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {

            }
        }, EnableAll.class);
        EnableAll enableAll = new EnableAll();
        enableAll.setEnabled(b);
        simpleHttpAgent.post(enableAll, new HashMap<String, JsonSerializer>());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onButtonPressed do nothing after detach.
        mListener = null;
    }

    /**
     * Fetches the logged-in user's details, then loads the menu for that user's id and name. A
     * null response does nothing, and an error is shown as a toast while an activity is attached.
     */
    private void getVendorDetailsFromServer() {
        String url = UrlConstant.USER_DETAIL;
        SimpleHttpAgent<UserReposne> userSimpleHttpAgent = new SimpleHttpAgent(getActivity(), url, new ResponseListener<UserReposne>() {
            @Override
            public void response(UserReposne responseObject) {
                if (responseObject != null) {
                    getCategoriesFor(responseObject.user.getId(), responseObject.user.getName());
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        }, UserReposne.class);
        userSimpleHttpAgent.get();
    }


    private void getCategoriesFor(long userId, String name) {
        // For example, a vendor id of 12 with locationId 1 gives VENDOR_MENU_GET_NEW followed by
        // "?vendorId=12&locationId=1&withDisabled=true".
        String url = UrlConstant.VENDOR_MENU_GET_NEW + "?vendorId=" + userId + "&locationId=" + locationId + "&withDisabled=true";
        SimpleHttpAgent<VendorResponse> categoryHttpAgent = new SimpleHttpAgent<VendorResponse>(getActivity(), url, new ResponseListener<VendorResponse>() {
            @Override
            public void response(VendorResponse responseObject) {
                // Only a menu with at least one product reaches the UI; otherwise the pager is
                // left without an adapter.
                if (responseObject != null && responseObject.vendor.menu != null && responseObject.vendor.menu.products.size() > 0 ) {
                    storeAndUpdateUi(responseObject.vendor.menu);
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // getActivity is null once the fragment is detached, and the check skips the toast
                // in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        }, VendorResponse.class);
        categoryHttpAgent.get();
    }

    /**
     * Builds two fixed categories, Starter with products 0 and 1 and Main Course with products 2
     * and 3. All four products have type 0 and a price of 150.0 or 180.0.
     */
    ArrayList<Category> getCategoriesDemo() {
        ArrayList<Category> categoryArrayList = new ArrayList<>();
        Category category = new Category();
        category.id = 1;
        category.name = "Starter";
        ArrayList<Product> products = new ArrayList<>();
        Product product = new Product();
        product.id = 0;
        product.name = "Gobi Manchurian";
        product.price = 150.0;
        product.type = 0;
        products.add(product);
        category.setProducts(products);
        Product product1 = new Product();
        product1.id = 1;
        product1.name = "Nachos";
        product1.price = 180.0;
        product1.type = 0;
        products.add(product1);
        categoryArrayList.add(category);

        Category category1 = new Category();
        category1.id = 2;
        category1.name = "Main Course";
        ArrayList<Product> products2 = new ArrayList<>();
        Product product2 = new Product();
        product2.id = 2;
        product2.name = "Mixed veg";
        product2.price = 150.0;
        product2.type = 0;
        products2.add(product2);
        Product product3 = new Product();
        product3.id = 3;
        product3.name = "paneer";
        product3.price = 180.0;
        product3.type = 0;
        products2.add(product3);
        category1.setProducts(products2);
        categoryArrayList.add(category1);
        return categoryArrayList;
    }

    /**
     * Groups the flat product list into one Category per distinct category value. Each category
     * takes the id of its first product and the name from product.category. For example, products
     * 5 "Drinks", 6 "Mains" and 7 "Drinks" give Drinks with id 5 holding [5, 7], and Mains with id
     * 6 holding [6].
     */
    private void storeAndUpdateUi(ProductResponse responseObject) {
        List<Category> categories = new ArrayList<>();
        HashMap<String, Category> addedCategories = new HashMap<>();
        for (Product product : responseObject.products) {
            if (addedCategories.containsKey(product.getCategory())) {
                Category category = addedCategories.get(product.getCategory());
                category.getProducts().add(product);
            } else {
                Category category = new Category();
                category.id = product.id;
                category.name = product.category;
                category.setProducts(new ArrayList<Product>());
                category.getProducts().add(product);
                addedCategories.put(product.getCategory(), category);
            }
        }
        // HashMap values come out in no fixed order, so the tab order can differ from the order in
        // which categories first appear in the response.
        categories.addAll(addedCategories.values());
        updateUi(categories);
    }

    private void updateUi(List<Category> categories) {
        // Runs once per view: later responses keep its first adapter, and a re-created view gets
        // its own. The activity check drops responses that arrive after detach.
        if (getActivity() != null && vpMenu.getAdapter() == null) {
            // Uses this fragment's child fragment manager, so the page fragments belong to it.
            menuPagerAdapter = new MenuPagerAdapter(getChildFragmentManager(), categories, vendor);
            vpMenu.setAdapter(menuPagerAdapter);
            // Builds one tab per pager page from the adapter's page titles and keeps the selected
            // tab and page in step.
            menuTabLayout.setupWithViewPager(vpMenu);
        }
    }

    /**
     * Forwards the uri to the listener only while one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
