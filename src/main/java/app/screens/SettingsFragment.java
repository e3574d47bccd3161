/*
 * Edits the salesperson settings: toggle switches plus a chained pair of printer-location and
 * printer spinners. onCreateView loads the settings from SettingsStore and binds each switch.
 * onActivityCreated registers this fragment for task callbacks and starts the location request
 * (task 1). Its result fills the location spinner and then loads printers for the saved location
 * (task 2, or an empty list when no location is set). Every user change writes the whole settings
 * object back through SettingsStore, except the fingerprint switch, which is stored through
 * FingerprintHelper. Customers see neither the spinners nor most of the switches.
 */
package app.screens;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.PrinterLocation;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.model.SystemPrinter;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;
import app.adapter.TitledSpinnerAdapter;
import app.data.PrinterRequests;
import app.data.SettingsStore;
import app.fingerprint.FingerprintHelper;
import toolbar.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ApplicationPage implements TaskManager.TaskManagerCallbacks, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	@UIOutlet(R.id.price_switch)
	private SwitchCompat priceSwitch;

	@UIOutlet(R.id.scan_switch)
	private SwitchCompat scanSwitch;

	@UIOutlet(R.id.followup_switch)
	private SwitchCompat followupSwitch;

	@UIOutlet(R.id.disp_cmts_switch)
	private SwitchCompat displayCommentsSwitch;

	@UIOutlet(R.id.caps_switch)
	private SwitchCompat capsSwitch;

	@UIOutlet(R.id.fingerprint_switch)
	private SwitchCompat fingerprintSwitch;

	@UIOutlet(R.id.loc_picker)
	private Spinner locationSpinner;

	@UIOutlet(R.id.printer_picker)
	private Spinner printerSpinner;

	/**
	 * Loaded in onCreateView, so it is set before onActivityCreated starts any task that reads it.
	 */
	private SalespersonSettings settings;

	private TitledSpinnerAdapter<PrinterLocation> locationAdapter;
	private TitledSpinnerAdapter<SystemPrinter> printerAdapter;

	/**
	 * Taken from the latest printer result and cleared when there is none. It picks the printer
	 * placeholder's hint and keeps the printer spinner disabled.
	 */
	private boolean eclipseForms;

	private void loadPrinterLocations() {
		getContentHost().showLoading();
		// Id 1 is the one onTaskFinished routes to applyLocations.
		getTaskManager().startTask(PrinterRequests.printerLocationsTask(), 1);
	}

	/**
	 * An empty or null location id skips the request and goes straight to the placeholder-only
	 * printer list; otherwise task 2 is routed to applyPrinters.
	 */
	private void loadPrinters() {
		String locationId = settings.getPrinterLocationId();
		if (StringUtils.isNullOrEmpty(locationId)) {
			applyPrinters(null);
		} else {
			getContentHost().showLoading();
			getTaskManager().startTask(PrinterRequests.printersTask(locationId), 2);
		}
	}

	/**
	 * Each spinner starts with a single "loading" placeholder. No selection listener is attached
	 * yet, so selecting it does not save anything; the listeners are first attached in
	 * applyLocations and applyPrinters.
	 */
	private void setupSpinners() {
		int hintColor = UIUtils.getColor(getContext(), android.R.color.black);

		locationAdapter = new TitledSpinnerAdapter<>(getContext(), R.string.title_printer_loc, CollectionUtils.listOf(placeholderLocation(true)));
		locationAdapter.setFormatter(new LocationLabels());
		locationAdapter.setHintColor(hintColor);
		locationSpinner.setAdapter(locationAdapter);
		locationSpinner.setSelection(0, false);

		printerAdapter = new TitledSpinnerAdapter<>(getContext(), R.string.title_printer, CollectionUtils.listOf(placeholderPrinter(true)));
		printerAdapter.setFormatter(new PrinterLabels());
		printerAdapter.setHintColor(hintColor);
		printerSpinner.setAdapter(printerAdapter);
		printerSpinner.setSelection(0, false);
	}

	/**
	 * The state is set before the listener is attached, so loading the stored value does not fire
	 * onCheckedChanged and re-save it.
	 */
	private void bindSwitch(SwitchCompat control, boolean state) {
		control.setChecked(state);
		control.setOnCheckedChangeListener(this);
	}

	private PrinterLocation placeholderLocation(boolean loading) {
		int labelId = loading ? R.string.loading : R.string.hint_select;
		// Placeholders carry an empty id, so picking one stores "" as the selection.
		return new PrinterLocation("", getResources().getString(labelId));
	}

	private SystemPrinter placeholderPrinter(boolean loading) {
		// When not loading, the hint depends on eclipseForms, so callers must update that flag
		// before building the placeholder.
		int labelId = loading ? R.string.loading
						: eclipseForms ? R.string.hint_ecl_forms : R.string.hint_select;
		return new SystemPrinter("", getResources().getString(labelId));
	}

	private void applyLocations(PrinterLocation.PrinterLocationList result) {
		List<PrinterLocation> locations = new ArrayList<>(result.getPrinterLocations());
		// The placeholder always sits at index 0, which is also the fallback selection when the
		// saved id is not found.
		locations.add(0, placeholderLocation(false));

		String selectedId = settings.getPrinterLocationId();

		int selectedIndex = 0;
		int count = locations.size();
		for (int i = 0; i < count; i++) {
			PrinterLocation location = locations.get(i);
			if (location.getId().equals(selectedId)) {
				selectedIndex = i;
				break;
			}
		}

		// The listener is detached while the items and the selection are replaced, so this update
		// is not taken as a user pick that would save settings and reload printers.
		locationSpinner.setOnItemSelectedListener(null);
		locationAdapter.clear();
		locationAdapter.addAll(locations);
		locationSpinner.setSelection(selectedIndex, false);
		locationSpinner.setOnItemSelectedListener(this);

		// A saved id that is missing from the new list is cleared and persisted. For example, a
		// saved location "A" that is absent gives selectedIndex 0, so "" is stored.
		if (selectedIndex == 0 && !StringUtils.isNullOrEmpty(selectedId)) {
			settings.setPrinterLocationId("");
			SettingsStore.saveSettings(getContext(), settings);
		}

		// Printers always depend on the location, so they are reloaded after every location
		// refresh.
		loadPrinters();
	}

	private void applyPrinters(@Nullable SystemPrinter.SystemPrinterList result) {
		String selectedId = settings.getPrinterId();

		List<SystemPrinter> printers;
		if (result == null) {
			eclipseForms = false;
			printers = CollectionUtils.listOf(placeholderPrinter(false));
		} else {
			// eclipseForms is set before placeholderPrinter(false) runs, so the placeholder's hint
			// matches this result.
			eclipseForms = result.isEclipseForms();
			printers = new ArrayList<>(result.getPrinters());
			printers.add(0, placeholderPrinter(false));
		}

		int selectedIndex = 0;
		int count = printers.size();
		for (int i = 0; i < count; i++) {
			SystemPrinter printer = printers.get(i);
			if (printer.getId().equals(selectedId)) {
				selectedIndex = i;
				break;
			}
		}

		printerSpinner.setOnItemSelectedListener(null);
		printerAdapter.clear();
		printerAdapter.addAll(printers);
		printerSpinner.setSelection(selectedIndex, false);
		printerSpinner.setOnItemSelectedListener(this);
		// The printer can only be chosen when a result arrived and it is not an eclipse-forms
		// location; otherwise only the placeholder stays selectable.
		printerSpinner.setEnabled(!eclipseForms && result != null);

		// Clears a saved printer id absent from the new list, which includes the case where no
		// location is set and the list holds only the placeholder.
		if (selectedIndex == 0 && !StringUtils.isNullOrEmpty(selectedId)) {
			settings.setPrinterId("");
			SettingsStore.saveSettings(getContext(), settings);
		}
	}

	@Override
	protected void configureToolbar(ToolbarConfig toolbar) {
		toolbar.setTitle(R.string.nav_settings);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Callbacks must be registered before the first task starts so that its result reaches
		// onTaskFinished.
		getTaskManager().initManagerCallbacks(this);
		loadPrinterLocations();
	}

	@Override
	public void onCheckedChanged(CompoundButton control, boolean isChecked) {
		// Each switch updates its field, and the save after the switch persists the whole settings
		// object, even for the fingerprint switch, which changes nothing in it.
		switch (control.getId()) {
			case R.id.caps_switch:
				settings.setAllCapsText(isChecked);
				break;

			case R.id.disp_cmts_switch:
				settings.setDisplayItemComments(isChecked);
				break;

			case R.id.fingerprint_switch:
				FingerprintHelper.setFingerprintEnabled(getContext(), isChecked);
				break;

			case R.id.followup_switch:
				settings.setPromptForFollowup(isChecked);
				break;

			case R.id.price_switch:
				settings.setHidePricing(isChecked);
				break;

			case R.id.scan_switch:
				settings.setScanAsDescription(isChecked);
				break;
		}

		SettingsStore.saveSettings(getContext(), settings);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View result = inflateViewWithContentHost(inflater, container, R.layout.page_settings, R.id.content_host);

		settings = SettingsStore.loadSettings(getContext());
		bindSwitch(priceSwitch, settings.isHidePricing());
		bindSwitch(scanSwitch, settings.isScanAsDescription());
		bindSwitch(followupSwitch, settings.isPromptForFollowup());
		bindSwitch(displayCommentsSwitch, settings.isDisplayItemComments());
		bindSwitch(capsSwitch, settings.isAllCapsText());

		bindSwitch(fingerprintSwitch, FingerprintHelper.isFingerprintEnabled(getContext()));
		// The switch reflects the stored preference but can only be changed when FingerprintHelper
		// reports the hardware is available.
		fingerprintSwitch.setEnabled(FingerprintHelper.isHardwareAvailable(getContext()));

		setupSpinners();
		// Hides the controls only; they are still bound, and the printer requests still run.
		if (UserSessionManager.isCustomer()) {
			priceSwitch.setVisibility(View.GONE);
			scanSwitch.setVisibility(View.GONE);
			followupSwitch.setVisibility(View.GONE);
			capsSwitch.setVisibility(View.GONE);

			locationSpinner.setVisibility(View.GONE);
			printerSpinner.setVisibility(View.GONE);
		}

		return result;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View control, int position, long id) {
		switch (adapter.getId()) {
			case R.id.loc_picker:
				PrinterLocation location = locationAdapter.getItem(position);
				// Choosing a location stores its id (the placeholder stores "") and reloads
				// printers for it, which in turn may clear the saved printer.
				settings.setPrinterLocationId(location.getId());
				loadPrinters();
				break;

			case R.id.printer_picker:
				SystemPrinter printer = printerAdapter.getItem(position);
				settings.setPrinterId(printer.getId());
				break;
		}

		SettingsStore.saveSettings(getContext(), settings);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onTaskFinished(int taskId, NovoTaskResult taskResult) {
		// Loading ends on both success and failure.
		getContentHost().setIsLoading(false);
		if (taskResult.succeeded()) {
			switch (taskId) {
				case 1:
					// The casts depend on task id 1 producing a location list and task 2 a printer
					// list, as started in loadPrinterLocations and loadPrinters.
					applyLocations((PrinterLocation.PrinterLocationList) taskResult.getValue());
					break;

				case 2:
					applyPrinters((SystemPrinter.SystemPrinterList) taskResult.getValue());
					break;
			}
		} else {
			// On failure the spinners keep their current items, and the task's error is shown in a
			// dialog.
			OptionDialog.showErrorMessage(getFragmentManager(), -1, taskResult.getError());
		}
	}

	/**
	 * Labels each entry by name, falling back to its id when the name is null or empty;
	 * PrinterLabels does the same for printers.
	 */
	private static class LocationLabels implements TitledSpinnerAdapter.LabelFormatter<PrinterLocation> {

		@Override
		public String format(PrinterLocation location) {
			String name = location.getName();
			return StringUtils.isNullOrEmpty(name) ? location.getId() : name;
		}
	}

	private static class PrinterLabels implements TitledSpinnerAdapter.LabelFormatter<SystemPrinter> {

		@Override
		public String format(SystemPrinter printer) {
			String name = printer.getName();
			return StringUtils.isNullOrEmpty(name) ? printer.getId() : name;
		}
	}
}
