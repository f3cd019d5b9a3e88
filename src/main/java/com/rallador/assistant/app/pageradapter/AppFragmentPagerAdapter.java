package com.rallador.assistant.app.pageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a list of fragments, with the titles (may be null) as page titles. The list may be
 * refilled with new fragments before notifyDataSetChanged; pages then show the new ones.
 */
public class AppFragmentPagerAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> mFragments;
	private final List<String> mTitles;

	public AppFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
		super(fm);
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/** Keyed by the fragment itself, so a new fragment at a position is not taken for the old one. */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(mFragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int position = mFragments.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles != null && position < mTitles.size() ? mTitles.get(position) : null;
	}
}
