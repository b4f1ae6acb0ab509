package com.welnotro.vendor.order.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welnotro.vendor.model.Category;
import com.welnotro.vendor.model.Vendor;
import com.welnotro.vendor.order.fragment.MenuCategoryFragment;

import java.util.List;

/**
 * One page per category, titled with the category's name. Each page lists that category's
 * products.
 */
public class MenuPagerAdapter extends FragmentStatePagerAdapter {

    List<Category> categories;

    Vendor vendor;

    public MenuPagerAdapter(FragmentManager fm, List<Category> categories, Vendor vendor) {
        super(fm);
        this.categories = categories;
        this.vendor = vendor;
    }

    @Override
    public Fragment getItem(int position) {
        return MenuCategoryFragment.newInstance(categories.get(position), vendor);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    /**
     * Every page counts as changed, so notifyDataSetChanged after changeCategories rebuilds the
     * pages from the new categories instead of keeping the old fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Does not notify; callers must refresh the pager themselves.
     */
    public void changeCategories(List<Category> categories, Vendor vendor) {
        this.categories = categories;
        this.vendor = vendor;
    }
}
