/*
 * Supplies a ViewPager with fragments from a list and optional page titles from a parallel list,
 * matched by index. getCount and getItem read the fragment list directly, addAll appends to it and
 * then calls notifyDataSetChanged, and getPageTitle uses the title list where it has an entry for
 * that index.
 */
package com.pelrivik.android.base.coustom.view.adapter.base;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> mTitles;
    /**
     * Only the FragmentManager-only constructor keeps this empty list, so addAll works on it; the
     * other constructors replace it with the caller's list, and addAll then appends to that same
     * list object.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mTitles = null;
    }

    public BaseFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> data) {
        super(fm);
        mFragments = data;
        mTitles = null;
    }

    public BaseFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> data, List<String> titles) {
        super(fm);
        mFragments = data;
        mTitles = titles;
    }

    public void addAll(List<Fragment> list) {
        mFragments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list passed to a constructor yields zero pages rather than an exception here.
        return mFragments != null ? mFragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be fewer than fragments: with 3 fragments and 2 titles, position 2 falls
        // through to the superclass title.
        if (mTitles != null && position < mTitles.size()) {
            return mTitles.get(position);
        }
        return super.getPageTitle(position);
    }
}
