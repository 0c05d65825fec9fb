/*
 * Backs a list view of search results, with one row per address showing its formatted text.
 * getView reuses a recycled row when one is passed in. It keeps that row's views in a
 * SearchViewHolder stored as the view tag, so findViewById runs only when a row is inflated. A row
 * tap reports its position to the callback.
 */
package com.elretec.world.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.models.Location.Address;
import com.elretec.world.weather.listener.OnItemClickListener;

import java.util.ArrayList;

public class LocationSearchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Address> addresses;
	private OnItemClickListener callback;

	public LocationSearchAdapter(Context context, ArrayList<Address> addresses, OnItemClickListener callback) {
		this.context = context;
		this.addresses = addresses;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay tied to an address when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder;
		if (convertView == null) {
			holder = new SearchViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_search_location, null);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_info_location_search);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		Address address = addresses.get(position);
		holder.addressText.setText(address.getFormatted_address());
		// The listener is set again on each call because a reused row may now stand for a
		// different position.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onItemAction(view, position, false);
			}
		});
		return convertView;
	}

	public class SearchViewHolder {
		TextView addressText;
		LinearLayout itemLayout;
	}
}
