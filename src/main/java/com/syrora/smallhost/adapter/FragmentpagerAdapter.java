/*
 * Supplies pages to a view pager by creating a new fragment from the class at each position. When
 * a bundle exists at the same position, it is attached as the fragment's arguments. The page count
 * equals the number of classes, and a stored index lets callers save and read back a position.
 */
package com.syrora.smallhost.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentpagerAdapter extends FragmentPagerAdapter {
    private Class<?>[] fragmentClass;
    private int currentIndex;
    private Bundle[] mBundles;

    public FragmentpagerAdapter(FragmentManager fm, Class<?>[] fragmentClass) {
        super(fm);
        this.fragmentClass = fragmentClass;
    }

    public FragmentpagerAdapter(FragmentManager fm, Class<?>[] fragmentClass, Bundle[] bundles) {
        super(fm);
        this.fragmentClass = fragmentClass;
        this.mBundles=bundles;
    }


    @Override
    public int getCount() {
        return this.fragmentClass == null ? 0 : this.fragmentClass.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each class needs an accessible no-argument constructor, since newInstance calls it
        // reflectively.
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass[position].newInstance();
            // Bundles are optional per page: positions past the end of the bundle array get no
            // arguments.
            if(mBundles!=null&&position< mBundles.length){
                fragment.setArguments(mBundles[position]);
            }
        } catch (Exception e) {
            // On any failure the stack trace is printed and the error is rethrown for this page.
            e.printStackTrace();
            throw new RuntimeException("Cannot create page " + position + " from " + fragmentClass[position], e);
        }

        return fragment;
    }


    /**
     * Returns only what saveCurrentIndex last stored, or 0 if it was never called.
     */
    public int getSaveCurrentIndex() {
        return this.currentIndex;
    }

    public void saveCurrentIndex(int index) {
        this.currentIndex = index;
    }

}
