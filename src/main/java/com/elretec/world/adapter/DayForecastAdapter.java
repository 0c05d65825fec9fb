/*
 * Shows one row per forecast day in a RecyclerView, built by createHolder and filled by bindHolder
 * from the days list. Each row gets a day name formatted in the given time zone, a weather icon,
 * and min and max temperatures that are either shown as given or passed through
 * fahrenheitToCelsius, padded to two digits. Two optional callbacks split the clicks: a tap on the
 * whole row goes to the lock handler, while a tap on the day name goes to the item listener with
 * its position. The day name is underlined only when that item listener is set.
 */
package com.elretec.world.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.weather.listener.LockActionHandler;
import com.elretec.world.weather.listener.OnItemClickListener;

import java.util.ArrayList;

public class DayForecastAdapter extends RecyclerView.Adapter<DayForecastAdapter.DayViewHolder> {
	protected Context context;
	/**
	 * Zone that formatDay uses to turn each day's time into a day name.
	 */
	private String timeZoneId;
	private ArrayList<DataDay> days;
	private LockActionHandler dayClickListener;
	private OnItemClickListener forecastClickListener;
	private boolean fahrenheit;

	public DayForecastAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean fahrenheit, LockActionHandler dayClickListener, OnItemClickListener forecastClickListener) {
		this.context = context;
		this.days = days;
		this.timeZoneId = timeZoneId;
		this.fahrenheit = fahrenheit;
		this.dayClickListener = dayClickListener;
		this.forecastClickListener = forecastClickListener;
	}

	@Override
	public DayViewHolder onCreateViewHolder(ViewGroup p, int vt) {
		return createHolder(p, vt);
	}

	@Override
	public void onBindViewHolder(final DayViewHolder holder, final int position) {
		bindHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return days.size();
	}

	public class DayViewHolder extends RecyclerView.ViewHolder {
		public TextView dayText;
		public TextView minTempText;
		public TextView maxTempText;
		public ImageView iconView;
		public RelativeLayout dayLayout;

		public DayViewHolder(View itemView) {
			super(itemView);
			dayText = (TextView) itemView.findViewById(R.id.tvDayItem);
			minTempText = (TextView) itemView.findViewById(R.id.tvMinTemperature);
			maxTempText = (TextView) itemView.findViewById(R.id.tvMaxTemperature);
			iconView = (ImageView) itemView.findViewById(R.id.ivIconDay);
			dayLayout = (RelativeLayout) itemView.findViewById(R.id.rl_day);
		}
	}

	public DayViewHolder createHolder(ViewGroup p, int vt) {
		View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_day, p, false);
		return new DayViewHolder(v);
	}

	public void bindHolder(final DayViewHolder holder, final int position) {
		DataDay dayObj = days.get(position);
		String day = WeatherFormatter.formatDay(dayObj.getTime(), timeZoneId, context);
		if (forecastClickListener != null) {
			// Html.FROM_HTML_MODE_LEGACY exists from API 24, so older devices use the one-argument
			// fromHtml. The underline appears only when a forecast listener will handle taps on
			// the day name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.dayText.setText(Html.fromHtml("<u>" + day + "</u>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.dayText.setText(Html.fromHtml("<u>" + day + "</u>"));
			}
		} else {
			holder.dayText.setText(day);
		}
		int iconId = WeatherFormatter.getWeatherIcon(dayObj.getIcon());
		// A summary that contains "Humid" overrides the icon mapping with the humidity drawable,
		// whatever the icon code is.
		if (dayObj.getSummary().contains("Humid")) {
			iconId = R.drawable.humidity;
		}
		holder.iconView.setImageResource(iconId);
		// These rounded values only choose the padding; the shown text is rounded again from the
		// same source, so the check and the text agree.
		long max = Math.round(dayObj.getTemperatureMax());
		long min = Math.round(dayObj.getTemperatureMin());
		long maxCelsius = Math.round(WeatherFormatter.fahrenheitToCelsius(dayObj.getTemperatureMax()));
		long minCelsius = Math.round(WeatherFormatter.fahrenheitToCelsius(dayObj.getTemperatureMin()));
		// Fahrenheit shows the source values as they are; otherwise each value goes through
		// fahrenheitToCelsius before it is rounded and padded.
		if (fahrenheit) {
			// Only values from 0 to 9 get a leading zero: 7.4 rounds to 7 and shows "07", 9.6
			// rounds to 10 and shows "10", and -3 stays "-3". The same rule is applied to each of
			// the four values.
			if (min >= 10 || min < 0) {
				holder.minTempText.setText("" + Math.round(dayObj.getTemperatureMin()));
			} else {
				holder.minTempText.setText("0" + Math.round(dayObj.getTemperatureMin()));
			}
			if (max >= 10 || max < 0) {
				holder.maxTempText.setText("" + Math.round(dayObj.getTemperatureMax()));
			} else {
				holder.maxTempText.setText("0" + Math.round(dayObj.getTemperatureMax()));
			}
		} else {
			if (maxCelsius >= 10 || maxCelsius < 0) {
				holder.maxTempText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(dayObj.getTemperatureMax())));
			} else {
				holder.maxTempText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(dayObj.getTemperatureMax())));
			}
			if (minCelsius >= 10 || minCelsius < 0) {
				holder.minTempText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(dayObj.getTemperatureMin())));
			} else {
				holder.minTempText.setText("0" +Math.round(WeatherFormatter.fahrenheitToCelsius(dayObj.getTemperatureMin())));
			}
		}
		holder.dayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both callbacks are optional; when one is null, the tap does nothing.
				if (dayClickListener != null) {
					dayClickListener.onViewClick(view, false);
				}
			}
		});
		holder.dayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (forecastClickListener != null) {
					// Passes the day text view rather than the clicked view, along with the
					// position captured at bind time.
					forecastClickListener.onItemAction(holder.dayText, position, false);
				}
			}
		});
	}
}
