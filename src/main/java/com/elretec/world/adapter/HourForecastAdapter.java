/*
 * Shows one item per forecast hour with an icon, a rounded temperature and a clock time.
 * bindHolder reads the hours list by position. The temperature is shown as given when fahrenheit
 * is set and otherwise through fahrenheitToCelsius. The time is formatted with the stored offset
 * in either a 12-hour or a 24-hour pattern. Each item forwards clicks to an optional lock handler
 * and every touch, with its position, to the touch listener.
 */
package com.elretec.world.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.weather.listener.LockActionHandler;
import com.elretec.world.weather.listener.LockActionListener;

import java.util.ArrayList;

public class HourForecastAdapter extends RecyclerView.Adapter<HourForecastAdapter.HourViewHolder> {
	protected Context context;
	/**
	 * Passed to TimeFormatter with each hour's time; it stays 0 unless the constructor is given
	 * another value.
	 */
	private int offset = 0;
	private boolean use12Hour;
	private ArrayList<DataHour> hours;
	private LockActionHandler hourClickListener;
	private LockActionListener hourTouchListener;
	private boolean fahrenheit;

	public HourForecastAdapter(Context context, ArrayList<DataHour> hours, int offset, boolean fahrenheit, boolean use12Hour, LockActionHandler hourClickListener, LockActionListener hourTouchListener) {
		this.context = context;
		this.offset = offset;
		this.hours = hours;
		this.use12Hour = use12Hour;
		this.fahrenheit = fahrenheit;
		this.hourClickListener = hourClickListener;
		this.hourTouchListener = hourTouchListener;
	}

	@Override
	public HourViewHolder onCreateViewHolder(ViewGroup p, int vt) {
		return createHolder(p, vt);
	}

	@Override
	public void onBindViewHolder(final HourViewHolder holder, final int position) {
		bindHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return hours.size();
	}

	public class HourViewHolder extends RecyclerView.ViewHolder {
		public TextView timeText;
		public TextView tempText;
		public ImageView iconView;
		private LinearLayout hourLayout;

		public HourViewHolder(View itemView) {
			super(itemView);
			timeText = (TextView) itemView.findViewById(R.id.tvHourItem);
			tempText = (TextView) itemView.findViewById(R.id.tvTemperature);
			iconView = (ImageView) itemView.findViewById(R.id.ivIconHourly);
			hourLayout = (LinearLayout) itemView.findViewById(R.id.ll_hour);
		}
	}

	public HourViewHolder createHolder(ViewGroup p, int vt) {
		View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_hour_view, p, false);
		return new HourViewHolder(v);
	}

	public void bindHolder(final HourViewHolder holder, final int position) {
		DataHour hourObj = hours.get(position);
		int iconId = WeatherFormatter.getWeatherIcon(hourObj.getIcon());
		// As in the day list, a summary containing "Humid" replaces the mapped icon with the
		// humidity drawable.
		if (hourObj.getSummary().contains("Humid")) {
			iconId = R.drawable.humidity;
		}
		holder.iconView.setImageResource(iconId);
		if (fahrenheit) {
			// Unlike the day list, there is no zero padding here: 7.4 shows as "7".
			holder.tempText.setText(String.valueOf(Math.round(hourObj.getTemperature())));
		} else {
			holder.tempText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hourObj.getTemperature()))));
		}
		if (use12Hour) {
			// The 1000L operand makes the multiplication long arithmetic. The pattern picks a
			// 12-hour clock with a day-period marker or a 24-hour clock.
			holder.timeText.setText(TimeFormatter.formatTime(hourObj.getTime() * 1000L, offset, "hh:mm a"));
		} else {
			holder.timeText.setText(TimeFormatter.formatTime(hourObj.getTime() * 1000L, offset, "HH:mm"));
		}
		holder.hourLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hourClickListener != null) {
					hourClickListener.onViewClick(v, false);
				}
			}
		});
		holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Called on every touch event without a null check, so this adapter needs a touch
				// listener. Returning false leaves the event unconsumed, so the click listener
				// above still gets the tap.
				hourTouchListener.onTouchPage(v, position);
				return false;
			}
		});
	}
}
