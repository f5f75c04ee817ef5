/*
 * Shows a location-settings list whose header row is always present and whose two simulation
 * switches appear only in some build types. Each switch mirrors a boolean in the private
 * "appPreferences" file: "locationEmulation" for the first and "smartParkEmulation" for the
 * second. The stored values are loaded into the switches before their listeners are attached, so
 * restoring them does not write back. After that, every flip is saved at once, and a screen view
 * is logged to analytics.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.helper.Logger;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;

public class LocalisationSettingsFragment extends URContainerFragment {

	private static final Logger LOGGER = Logger.getLogger(LocalisationSettingsFragment.class);
	/**
	 * Opened in afterSetContentView; initToggles and both change methods depend on it being set
	 * first.
	 */
	private SharedPreferences settings;
	/**
	 * Both switches are built in code and handed to the adapter rows rather than inflated from the
	 * layout; they exist even when their rows are not listed.
	 */
	private CompoundButton toggleEmulation;
	private CompoundButton toggleEnterPark;
	@BindView(R.id.settingsList)
	ListView listView;

	public LocalisationSettingsFragment() {}

	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		ButterKnife.bind(this, view);

		settings = getActivity().getSharedPreferences("appPreferences",
				Context.MODE_PRIVATE);

		toggleEmulation = new Switch(getActivity());
		((Switch) toggleEmulation).setTextOn(getString(R.string.label_yes));
		((Switch) toggleEmulation).setTextOff(getString(R.string.label_no));
		toggleEmulation.setId(R.id.toggle_emulation);

		toggleEnterPark = new Switch(getActivity());
		((Switch) toggleEnterPark).setTextOn(getString(R.string.label_yes));
		((Switch) toggleEnterPark).setTextOff(getString(R.string.label_no));
		toggleEnterPark.setId(R.id.toggle_enter_park);

		List<AccountSettingsRowBean> items = new ArrayList<AccountSettingsRowBean>();

		// This label-only row has no switch; the simulation rows below use 1 and carry their
		// switch.
		items.add(new AccountSettingsRowBean(0, getString(R.string.localization_options)));
		// Only DEV, PO and RECETTE builds list the simulation rows; other builds still create and
		// initialise the switches but never show them.
		if (Const.BuildType.DEV.toString().equals(BuildConfig.BUILD_TYPE) || Const.BuildType.PO.toString().equals(BuildConfig.BUILD_TYPE) || Const.BuildType.RECETTE.toString().equals(BuildConfig.BUILD_TYPE)) {
			items.add(new AccountSettingsRowBean(1, getString(R.string.meetmyfriends_simulate_localization), toggleEmulation));
			items.add(new AccountSettingsRowBean(1, getString(R.string.smartpark_simulate), toggleEnterPark));
		}

		AccountSettingsAdapter adapter = new AccountSettingsAdapter(getActivity(), items);
		listView.setAdapter(adapter);

		// Must run before the listeners below are set, otherwise restoring the saved state would
		// fire them and rewrite the same values.
		initToggles();

		CompoundButton.OnCheckedChangeListener emulationListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changeEmulation(isChecked);
			}
		};
		toggleEmulation.setOnCheckedChangeListener(emulationListener);

		CompoundButton.OnCheckedChangeListener enterParkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changeEnterParkEmulation(isChecked);
			}
		};
		toggleEnterPark.setOnCheckedChangeListener(enterParkListener);

		Analytics.getInstance(getContext()).screenView("my_account/settings/location", "account");
	}

	private void initToggles() {
		// A key that was never written reads as false, so both switches start off on a fresh
		// install.
		toggleEmulation.setChecked(settings.getBoolean("locationEmulation", false));
		toggleEnterPark.setChecked(settings.getBoolean("smartParkEmulation", false));
	}

	private void changeEmulation(boolean emulated) {
		// apply() updates the in-memory preferences immediately and writes to disk in the
		// background.
		settings.edit().putBoolean("locationEmulation", emulated).apply();
	}

	private void changeEnterParkEmulation(boolean emulated) {
		settings.edit().putBoolean("smartParkEmulation", emulated).apply();
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_localisation_settings;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.location);
	}
}
