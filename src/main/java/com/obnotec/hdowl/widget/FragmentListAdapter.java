/*
 * Pager adapter that serves fragments by position from a caller-supplied list, with the page count
 * equal to the list size. The list is kept by reference, so the caller's changes to it show up in
 * later getItem and getCount calls.
 */
package com.obnotec.hdowl.widget;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private ArrayList  fragments;

    public FragmentListAdapter(final android.support.v4.app.FragmentManager fm, ArrayList fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(final int position) {
        // Each element must be a Fragment, or this cast throws.
        return (Fragment) fragments.get(position);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
