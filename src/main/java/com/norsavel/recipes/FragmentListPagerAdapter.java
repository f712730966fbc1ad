package com.norsavel.recipes;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.m_2;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends m_2 {

    /**
     * Page index equals the order in which fragments are added.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(i_2 fm) {
        super(fm);
    }

    /**
     * Returns the number of fragments added so far.
     */
    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public Fragment c(int i) {
        return fragments.get(i);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
