/*
 * Lists saved addresses in two modes that change what a tap does. In normal mode each row shows a
 * delete button that removes that row after confirmation, and a row tap goes to the item callback.
 * In edit mode the buttons are hidden, and a row tap toggles its formatted address in the
 * selection, which is highlighted and deleted as a batch. Each deletion goes to Preference storage
 * and then to DataChangeListener.onDataChanged.
 */
package com.elretec.world.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.database.Preference;
import com.elretec.world.models.Location.Address;
import com.elretec.world.weather.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
	private Context context;
	private boolean editMode = false;
	private ArrayList<Address> addresses = new ArrayList<>();
	/**
	 * Keys are formatted address strings, not positions, so rows with the same text are selected
	 * and deleted together.
	 */
	private List<String> selectedAddresses = new ArrayList<>();
	private OnItemClickListener callback;
	private DataChangeListener listener;

	public interface DataChangeListener {
		void onDataChanged();
	}

	public LocationAdapter(Context context, ArrayList<Address> addresses, boolean editMode, OnItemClickListener callback, DataChangeListener listener) {
		this.context = context;
		this.addresses = addresses;
		this.editMode = editMode;
		this.callback = callback;
		this.listener = listener;
	}

	public List<String> getSelectedAddresses() {
		return selectedAddresses;
	}

	public void setSelectedAddresses(List<String> selectedAddresses) {
		// Keeps the caller's list reference, so later toggles and clears change that same list.
		this.selectedAddresses = selectedAddresses;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Every mode change drops the selection and rebinds all rows to show or hide their delete
		// buttons.
		selectedAddresses.clear();
		notifyDataSetChanged();
	}

	public boolean isSelectionEmpty() {
		return selectedAddresses.isEmpty();
	}

	@Override
	public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(final LocationViewHolder holder, final int position) {
		bindHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return addresses.size();
	}

	public static class LocationViewHolder extends RecyclerView.ViewHolder {
		private TextView addressText;
		private ImageView deleteButton;
		private LinearLayout itemLayout;

		public LocationViewHolder(View v) {
			super(v);
			addressText = (TextView) v.findViewById(R.id.tvInfoLocation);
			deleteButton = (ImageView) v.findViewById(R.id.ivDelete);
			itemLayout = (LinearLayout) v.findViewById(R.id.ll_my_location);
		}
	}

	public LocationViewHolder createHolder(ViewGroup p, int vt) {
		View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_location, p, false);
		return new LocationViewHolder(v);
	}

	public void bindHolder(final LocationViewHolder holder, final  int position) {
		// Reset to transparent first, because a recycled view may still carry another row's
		// highlight.
		holder.itemLayout.setBackgroundColor(Color.parseColor("#00000000"));
		if (editMode) {
			holder.deleteButton.setVisibility(View.GONE);
			if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
				holder.itemLayout.setBackgroundColor(Color.parseColor("#81BEF7"));
			}
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		holder.addressText.setText(addresses.get(position).getFormatted_address());
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured at bind time, which is why deleteAt rebinds the rows
				// after a removed one.
				confirmDelete(position);
			}
		});
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (editMode) {
					toggleSelection(addresses.get(position).getFormatted_address());
				} else {
					callback.onItemAction(view, position, false);
				}
			}
		});
	}

	/**
	 * Each toggle rebinds the whole list so the highlights follow the selection.
	 */
	private void toggleSelection(String address) {
		if (selectedAddresses.contains(address)) {
			selectedAddresses.remove(address);
		} else {
			selectedAddresses.add(address);
		}
		notifyDataSetChanged();
	}

	public void confirmDelete(final int position) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(R.string.dialog_delete_address);
		ad.setMessage(R.string.dialog_msg_delete_address);
		ad.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The same dialog serves both modes: edit mode deletes every selected address by
				// its text, and normal mode deletes only the row at the captured position.
				if (editMode) {
					deleteSelected();
				} else {
					deleteAt(position);
				}
			}
		});
		ad.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}


	/**
	 * Removes entries from storage only; the adapter's own addresses list is left as it is, and
	 * onDataChanged is the only notice.
	 */
	private void deleteSelected() {
		for (int i = 0; i < selectedAddresses.size(); i++) {
			Preference.removeAddressInDB(context, selectedAddresses.get(i));
		}
		selectedAddresses.clear();
		listener.onDataChanged();
	}

	private void deleteAt(int position) {
		addresses.remove(position);
		// Storage is removed by index, so the stored order must match the addresses list.
		Preference.removeDataBase(context, position);
		notifyItemRemoved(position);
		// Rebinds the rows from position onward so their handlers capture their new positions;
		// removing row 2 of 5 shifts the old rows 3 and 4 down to 2 and 3.
		notifyItemRangeChanged(position, addresses.size());
		listener.onDataChanged();
	}
}
