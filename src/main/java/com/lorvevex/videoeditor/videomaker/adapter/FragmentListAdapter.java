/*
 * Holds the pages of a ViewPager as fragments, added in order through addFragment and returned by
 * position, with no page titles.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        fragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Call this before the adapter is set on a pager, because adding a fragment does not notify
     * the adapter that the page count changed.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

}
