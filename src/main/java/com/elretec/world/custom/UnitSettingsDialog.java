/*
 * A dialog fragment where the user picks the temperature unit, time format, date pattern, and wind
 * speed, pressure and precipitation units. onCreateView inflates the layout, initViews binds the
 * widgets and listeners, and loadSettings copies the stored preferences into the fields and
 * labels. The toggles and picker dialogs change only those fields and their labels. Nothing is
 * stored until Done calls saveSettings, which writes each value, fires the change notifiers and
 * finishes with a back press.
 */
package com.elretec.world.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elretec.world.R;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.Pressure;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.utils.DateFormats;
import com.elretec.world.utils.NotificationHelper;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.weather.ForecastType;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the four setting rows and the Done button; onClick dispatches on
 * the view id.
 */
public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener {
	private View rootView;
	private Context context;
	private ToggleButton temperatureToggle;
	private ToggleButton timeFormatToggle;
	private TextView dateFormatText;
	private TextView pressureFormatText;
	private TextView precipitationFormatText;
	private TextView distanceFormatText;
	private TextView precipitationText;

	private View distanceLayout;
	private View pressureLayout;
	private View precipitationLayout;
	private View dateLayout;
	private View doneButton;

	/**
	 * Filled on the first opening of each picker and reused after that; a picker callback maps the
	 * chosen index to a unit constant by position.
	 */
	private List<String> windSpeedOptions;
	private List<String> pressureOptions;
	private List<String> precipitationOptions;

	/**
	 * These fields hold the pending choices between the pickers and saveSettings. Units are kept
	 * as the enum constant's toString() and read back with valueOf, so the two must agree.
	 */
	boolean fahrenheit = false;
	boolean use12HourFormat = false;
	String dateFormat = "";
	String windSpeedUnit = "";
	String pressureUnit = "";
	String precipitationUnit = "";

	public static UnitSettingsDialog newInstance() {
		Bundle args = new Bundle();
		UnitSettingsDialog fragment = new UnitSettingsDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before super.onCreate; it is the host activity that initViews, loadSettings and
		// the pickers later use.
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_unit_settings, container,
				false);
		// initViews must run before loadSettings, which sets the toggles and labels found there.
		// setChecked then fires the toggle listeners, and they only store the same value back into
		// the fields.
		initViews();
		loadSettings();
		// Called before the view is returned and attached to the dialog, because window features
		// must be requested before content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return rootView;
	}

	private void initViews() {
		temperatureToggle = (ToggleButton) rootView
				.findViewById(R.id.tg_temperature);
		timeFormatToggle = (ToggleButton) rootView
				.findViewById(R.id.tg_time_format);
		dateFormatText = (TextView) rootView.findViewById(R.id.tv_date_format);
		pressureFormatText = (TextView) rootView
				.findViewById(R.id.tv_pressure_format);
		precipitationFormatText = (TextView) rootView
				.findViewById(R.id.tv_precipitation_format);
		precipitationText = (TextView) rootView
				.findViewById(R.id.tv_precipitation);
		distanceFormatText = (TextView) rootView
				.findViewById(R.id.tv_distance_format);

		distanceLayout = rootView.findViewById(R.id.rl_distance_format);
		pressureLayout = rootView.findViewById(R.id.rl_pressure_format);
		precipitationLayout = rootView.findViewById(R.id.rl_precipitation_format);
		dateLayout = rootView.findViewById(R.id.rl_date_format);
		doneButton = rootView.findViewById(R.id.btn_done);

		dateLayout.setOnClickListener(this);
		distanceLayout.setOnClickListener(this);
		pressureLayout.setOnClickListener(this);
		precipitationLayout.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		temperatureToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means Fahrenheit; only the pending field changes until Done.
						fahrenheit = isChecked;
					}
				});

		timeFormatToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						use12HourFormat = isChecked;
					}
				});

		// Removes every colon from the label, so a text such as "Precipitation:" is shown as
		// "Precipitation".
		precipitationText.setText(context.getString(R.string.details_weather_precipitation)
						.replaceAll(":", ""));
	}

	private void loadSettings() {
		// Both booleans are stored as strings, and any text other than "true" (ignoring case)
		// parses to false.
		use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",
						context));
		fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
		dateFormat = WeatherFormatter.getDatePattern(context);
		// When a key has no stored value, the default is Kmh, mbar or mm respectively.
		windSpeedUnit = SharedPreference
				.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
		pressureUnit = SharedPreference
				.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
		precipitationUnit = SharedPreference.getString(context,
				"PRECIPITATION_UNIT", Precipitation.mm.toString());

		timeFormatToggle.setChecked(use12HourFormat);
		temperatureToggle.setChecked(fahrenheit);
		// The date row shows the current time formatted with the chosen pattern, not the pattern
		// text itself.
		dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
		// valueOf throws IllegalArgumentException if the stored string is not the name of a
		// constant.
		distanceFormatText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));
		pressureFormatText.setText(WeatherFormatter.getUnitLabel(context, Pressure.valueOf(pressureUnit)));
		precipitationFormatText.setText(WeatherFormatter.getUnitLabel(context,	Precipitation.valueOf(precipitationUnit)));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Full-width, centered dialog window
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// copyFrom keeps the window's other attributes; only the width, height and gravity are
		// overridden.
		lp.copyFrom(getDialog().getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getDialog().getWindow().setAttributes(lp);

		// This reload runs on every onResume() call, so picks not yet saved with Done are replaced by the
		// stored values.
		loadSettings();
	}

	/**
	 * Each value is written before its notifier fires, so listeners read the new setting. The
	 * ongoing notification is rebuilt only while its flag is on.
	 */
	private void saveSettings() {

		PreferenceHelper.saveStringSPR("KEY_TEMPERATURE",
				String.valueOf(fahrenheit), getActivity());

		// Cancels and then shows the ongoing notification again so that it is drawn with the
		// temperature unit just saved.
		if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())) {
			NotificationHelper.cancelOngoingNotification(getActivity());
			NotificationHelper.showOngoingNotification(getActivity());
		}
		// Widgets are refreshed after each of the first two writes, before the matching notifier
		// fires.
		WeatherFormatter.updateAllWidgets(getContext());
		ForecastType.TemperatureUnitNotifier.notifyChanged();

		PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",String.valueOf(use12HourFormat), getActivity());
		WeatherFormatter.updateAllWidgets(getContext());
		ForecastType.DateTimeNotifier.notifyTimeFormatChanged();

		// Rebuilds the notification a second time, after the time format has been written.
		if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())) {
			NotificationHelper.cancelOngoingNotification(getActivity());
			NotificationHelper.showOngoingNotification(getActivity());
		}

		// The date pattern and the three units follow the same order, each write followed by its
		// own notifier.
		SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
		ForecastType.DateTimeNotifier.notifyDateFormatChanged();
		SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
		ForecastType.WindSpeedNotifier.notifyChanged();
		SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
		ForecastType.PressurePrecipitationNotifier.notifyPressureChanged();
		SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
		ForecastType.PressurePrecipitationNotifier.notifyPrecipitationChanged();

		// Ends the save by passing a back press to the host activity.
		getActivity().onBackPressed();
	}

	private void showDateFormatPicker() {

		List<String> list = new ArrayList<>();

		// Entry i is the current time formatted with PATTERNS[i], followed by the pattern in
		// parentheses. Because the list keeps the array's order, the index `which` reads back the
		// same pattern.
		for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
			list.add(UtilsLib.getDateTime(System.currentTimeMillis(),
					DateFormats.PATTERNS[i])
					+ " ("
					+ DateFormats.PATTERNS[i]
					+ ")");
		}

		new MaterialDialog.Builder(getActivity())
		.title(R.string.lbl_choose_date_format)
		.items(list).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,CharSequence text) {
				// Only the pending field and the label change; closing with Cancel leaves
				// dateFormat as it was.
				dateFormat = DateFormats.PATTERNS[which];
				dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(),
								dateFormat));
			}
		})
		.negativeText(R.string.button_cancel)
		.build().show();
	}

	private void showWindSpeedPicker() {

		// Built once for each dialog instance and shown again on later openings.
		if (windSpeedOptions == null) {
			windSpeedOptions = WindSpeed.getList(context);
		}

			new MaterialDialog.Builder(getActivity())
			.title(R.string.lbl_choose_wind_speed_format)
			.items(windSpeedOptions)
			.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,CharSequence text) {
				// Index to constant: 0 is Mph, 1 is Kmh and 2 is Ms. Any other index changes
				// nothing, so the order of WindSpeed.getList must match this mapping.
				if (which == 0) {
					windSpeedUnit = WindSpeed.Mph.toString();
					distanceFormatText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Mph));
				} else if (which == 1) {
					windSpeedUnit = WindSpeed.Kmh.toString();
					distanceFormatText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Kmh));
				} else if (which == 2) {
					windSpeedUnit = WindSpeed.Ms.toString();
					distanceFormatText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Ms));
				}

			}
		})
		.negativeText(R.string.button_cancel).build().show();
	}

	private void showPressurePicker() {
		if (pressureOptions == null) {
			pressureOptions = Pressure.getList(context);
		}

		new MaterialDialog.Builder(getActivity())
		.title(R.string.lbl_choose_pressure_format)
		.items(pressureOptions).itemsCallback(new MaterialDialog.ListCallback() {
		@Override
		public void onSelection(MaterialDialog dialog, View view, int which,CharSequence text) {
			// Index to constant: 0 is mmHg, 1 is inHg, 2 is hPa and 3 is mbar. Any other index
			// leaves pressureUnit unchanged.
			if (which == 0) {
				pressureUnit = Pressure.mmHg.toString();
				pressureFormatText.setText(WeatherFormatter.getUnitLabel(context, Pressure.mmHg));
			} else if (which == 1) {
				pressureUnit = Pressure.inHg.toString();
				pressureFormatText.setText(WeatherFormatter.getUnitLabel(context, Pressure.inHg));
			} else if (which == 2) {
				pressureUnit = Pressure.hPa.toString();
				pressureFormatText.setText(WeatherFormatter.getUnitLabel(context,Pressure.hPa));
			} else if (which == 3) {
				pressureUnit = Pressure.mbar.toString();
				pressureFormatText.setText(WeatherFormatter.getUnitLabel(context, Pressure.mbar));
			}
		}
	})
		.negativeText(R.string.button_cancel)
		.build()
		.show();
	}
	
	
	private void showPrecipitationPicker() {
		if (precipitationOptions == null) {
			precipitationOptions = Precipitation.getList(context);
		}

		new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_precipitation_format)
		.items(precipitationOptions).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,CharSequence text) {
				// Index to constant: 0 is mm and 1 is in. Any other index leaves precipitationUnit
				// unchanged.
				if (which == 0) {
					precipitationUnit = Precipitation.mm.toString();
					precipitationFormatText.setText(WeatherFormatter.getUnitLabel(context, Precipitation.mm));
				} else if (which == 1) {
					precipitationUnit = Precipitation.in.toString();
					precipitationFormatText.setText(WeatherFormatter.getUnitLabel(context, Precipitation.in));
				}
			}
		})
		.negativeText(R.string.button_cancel).build().show();
	}


	@Override
	public void onClick(View view) {
		// Clicks from views with any other id fall through the switch and do nothing.
		switch (view.getId()) {
		case R.id.rl_date_format:
			showDateFormatPicker();
			break;
		case R.id.rl_distance_format:
			showWindSpeedPicker();
			break;
		case R.id.rl_pressure_format:
			showPressurePicker();
			break;
		case R.id.rl_precipitation_format:
			showPrecipitationPicker();
			break;
		case R.id.btn_done:
			saveSettings();
			break;
		}
	}

}
