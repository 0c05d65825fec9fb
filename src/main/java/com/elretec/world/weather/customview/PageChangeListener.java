/*
 * Ties the home pager to its adapter: every selected page asks the adapter to load weather, and
 * when a scroll settles on a padding page the pager jumps, without animation, to the real page it
 * copies.
 */
package com.elretec.world.weather.customview;

import android.support.v4.view.ViewPager;

import com.elretec.world.adapter.LocationPagerAdapter;
import com.elretec.world.custom.CustomViewPager;
import com.elretec.world.models.Location.Address;

import java.util.ArrayList;

/**
 * The home pager's page listener: a selected page loads its place's weather, and a pager come to
 * rest on a padding page (page 0 copies the last place, page n + 1 the first) jumps to the page it
 * copies, so the places go round.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final CustomViewPager pager;
    private final LocationPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public PageChangeListener(CustomViewPager pager, LocationPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        adapter.loadWeather(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // With n places the pages run from 0 to n + 1. For 3 places, coming to rest on page 0
        // jumps to 3, and on page 4 jumps to 1. With one place there is no jump. The jump fires
        // onPageSelected again, so the real page also loads its weather.
        if (state == ViewPager.SCROLL_STATE_IDLE && addresses.size() > 1) {
            int position = pager.getCurrentItem();
            if (position == 0) {
                pager.setCurrentItem(addresses.size(), false);
            } else if (position == addresses.size() + 1) {
                pager.setCurrentItem(1, false);
            }
        }
    }
}
