/*
 * Supplies a view pager with a fixed list of fragments. The page count and each page come straight
 * from the list, which is kept by reference rather than copied. Every element must be a Fragment,
 * or the cast in getItem fails.
 */
package gr.nortato.android.webradiostats.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {

	private List fragments;

	public FragmentsPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}
}
