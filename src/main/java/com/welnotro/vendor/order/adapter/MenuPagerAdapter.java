/*
 * Feeds a view pager with one MenuCategoryFragment per category, built on demand in getItem and
 * titled with the category's name. changeCategories swaps the list and vendor. Because
 * getItemPosition reports every page as gone, a following notifyDataSetChanged drops all existing
 * fragments and asks getItem again. On restore the adapter clears the fragments the manager
 * brought back, so pages are always built fresh from the current fields.
 */
package com.welnotro.vendor.order.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.welnotro.vendor.model.Category;
import com.welnotro.vendor.model.Vendor;
import com.welnotro.vendor.order.fragment.MenuCategoryFragment;

import java.util.List;

/**
 * One page per category, titled with the category's name. Each page lists that category's
 * products.
 */
public class MenuPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Positions index straight into this list, so a position past its end fails inside get.
     */
    List<Category> categories;

    Vendor vendor;

    /**
     * Kept beside the one handed to super so restoreState can open its own transaction.
     */
    FragmentManager fragmentManager;

    public MenuPagerAdapter(FragmentManager fm, List<Category> categories, Vendor vendor) {
        super(fm);
        this.fragmentManager = fm;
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
     * Pages that a re-created screen restored have lost their category, so they are removed and
     * getItem builds each again.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // commitNow runs the removals at once, before the pager asks for pages, and the state-loss
        // variant lets the commit happen while the activity is still restoring.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment page : fragmentManager.getFragments()) {
            transaction.remove(page);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Does not notify; callers must refresh the pager themselves.
     */
    public void changeCategories(List<Category> categories, Vendor vendor) {
        this.categories = categories;
        this.vendor = vendor;
    }
}
