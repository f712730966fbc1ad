/*
 * Feeds a view pager from a list of fragments filled by addFragment, with the page count and each
 * page read straight from that list.
 */
package com.norsavel.recipes;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Appends at the next page index; add pages before the pager first reads the count, or notify
     * it afterwards.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
