/*
 * Serves a list of fragments, supplied by the caller, to a pager. Position i returns
 * fragments.get(i), and the page count is the list's size. The list reference is stored as given.
 */
package com.melnetec.superclean.activity.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    /**
     * @param behavior FragmentPagerAdapter's BEHAVIOR_* value
     */
    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments, int behavior) {
        // behavior is passed straight to FragmentPagerAdapter, which uses it to decide which
        // page's fragment is resumed.
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only positions below getCount() are valid. Any other position throws from List.get.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
