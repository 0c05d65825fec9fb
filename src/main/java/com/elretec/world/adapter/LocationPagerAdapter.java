package com.elretec.world.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.elretec.world.fragments.WeatherHomeFragment;
import com.elretec.world.models.Location.Address;

import java.util.ArrayList;

/**
 * With more than one location the pages are padded with a copy of the last location in front and
 * the first one at the end: three locations L0, L1, L2 give five pages, L2 L0 L1 L2 L0.
 */
public class LocationPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Address> locations = new ArrayList<>();
	SparseArray<Fragment> fragments = new SparseArray<>();
	private boolean looping = true;

	public LocationPagerAdapter(FragmentManager fm, ArrayList<Address> locations) {
		super(fm);
		this.locations = locations;
		if (this.locations == null) {
			this.locations = new ArrayList<>();
		}
		resetFragments();
	}

	private void resetFragments() {
		fragments.clear();
		int length = locations.size();
		// Zero or one location gets no padding pages.
		if (length > 1) {
			length += 2;
		}
		for (int i = 0; i< length; i++) {
			fragments.put(i, null);
		}
	}

	/**
	 * The list changed: pages are made again for their new locations.
	 */
	@Override
	public void notifyDataSetChanged() {
		resetFragments();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		int index = getAddressIndex(position);
		if (fragments.get(position) == null) {
			// The last argument is true only for the first location, as setLocation later gives it.
			fragments.put(position, WeatherHomeFragment.newInstance(locations.get(index), index == 0));
		}
		return fragments.get(position);
	}

	// The first and last pages wrap around to the last and first locations
	public int getAddressIndex(int position) {
		int index;
		int length = locations.size();
		if (position == 0) {
			index = length - 1;
		} else if (position == (length + 1)) {
			index = 0;
		} else {
			index = position - 1;
		}
		return index;
	}

	@Override
	public int getCount() {
		return locations.size() > 1 ? locations.size() + 2 : locations.size();
	}

	public void refreshPage(int position) {
		boolean canRefresh = true;
		// Padding pages are never refreshed; one location has none, so its page 0 is refreshed.
		if (locations.size() > 1 && (position == 0 || position == (locations.size() + 1))) {
			canRefresh = false;
		}
		if (fragments.get(position) != null && canRefresh) {
			((WeatherHomeFragment) fragments.get(position)).refreshAdLayout();
		}
	}

	/**
	 * Padding pages are skipped (a single location's page 0 is no padding); the second argument
	 * to setLocation is true only for the first location.
	 */
	public void loadWeather(int position) {
		boolean canUpdate = true;
		int index = locations.size();
		if (position == 0) {
			index = locations.size() - 1;
			canUpdate = locations.size() == 1;
		} else if (position == locations.size() + 1) {
			index = 0;
			canUpdate = false;
		} else {
			index = position - 1;
		}
		if (fragments.get(position) != null && canUpdate) {
			((WeatherHomeFragment) fragments.get(position)).setLocation(locations.get(index), index == 0);
			((WeatherHomeFragment) fragments.get(position)).refreshAdLayout();
		}
	}

	/**
	 * Unlike loadWeather, this also sets data on the two padding pages.
	 */
	public void resumePage(int position) {
		int index = locations.size();
		if (position == 0) {
			index = locations.size() - 1;
		} else if (position == locations.size() + 1) {
			index = 0;
		} else {
			index = position - 1;
		}
		if (fragments.get(position) != null) {
			((WeatherHomeFragment) fragments.get(position)).setLocation(locations.get(index), index == 0);
		}
	}

	public int getDataCount() {
		return locations == null ? 0 : locations.size();
	}
}
