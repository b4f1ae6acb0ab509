/*
 * Builds one menu page. The page is a vertical list that hands the category's products to
 * MenuListAdapter, together with the vendor, the page's own progress bar and a MenuEnableDisable
 * body preset with the stored location. The category and vendor arrive through fields set by
 * newInstance. A missing category gives the adapter a null product list.
 */
package com.welnotro.vendor.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welnotro.vendor.R;
import com.welnotro.vendor.model.Category;
import com.welnotro.vendor.model.Vendor;
import com.welnotro.vendor.order.adapter.MenuListAdapter;

/**
 * One menu tab: lists the products of a category, each with its enable switch.
 */
public class MenuCategoryFragment extends Fragment {

    RecyclerView rvMenuList;
    ProgressBar pbMenuEnable;
    MenuListAdapter menuListAdapter;
    /**
     * Null for a page the system rebuilt; onCreateView checks it before reading products.
     */
    Category category;
    Vendor vendor;

    public MenuCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * The category and vendor live only in fields, so a page re-created by the system has none
     * and shows an empty list.
     */
    public static MenuCategoryFragment newInstance(Category category, Vendor vendor) {
        MenuCategoryFragment fragment = new MenuCategoryFragment();
        fragment.category = category;
        fragment.vendor = vendor;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_category, container, false);
        rvMenuList = (RecyclerView) view.findViewById(R.id.rv_menu_list);
        pbMenuEnable = (ProgressBar) view.findViewById(R.id.pb_menu_enable);
        rvMenuList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The enable/disable PUT carries the saved location; 1 when none is saved, as for the
        // menu request.
        MenuEnableDisable menuEnableDisable = new MenuEnableDisable();
        // Read once each time the view is created, so a location changed later reaches this page
        // only after its view is rebuilt.
        menuEnableDisable.setLocationId(getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE).getLong("locationId", 1));

        // The category guard keeps a restored page from failing on getProducts; the adapter then
        // receives null for its list.
        menuListAdapter = new MenuListAdapter(getActivity(), category != null ? category.getProducts() : null,
                vendor, null, menuEnableDisable, pbMenuEnable);
        rvMenuList.setAdapter(menuListAdapter);
        return view;
    }
}
