/*
 * Pairs tab fragments with their titles for a view pager. The two lists are filled together by
 * addFragment, so position i in one always matches position i in the other.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * an adapter used by tab.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    private final List<String> titles = new ArrayList<>();

    @SuppressLint("WrongConstant")
    public TabPagerAdapter(FragmentManager fm) {
        // Only the page on screen reaches the resumed state; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Does not call notifyDataSetChanged, so pages added after the pager is attached appear only
     * once the caller notifies.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
