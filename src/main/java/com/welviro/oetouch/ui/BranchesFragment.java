/*
 * Shows the loaded branch list in one of four orders, chosen in updateBranchList: city-prefix
 * filter sorted by name, distance from a geocoded ZIP code, distance from the device location, or
 * name alone. The loader (id 0) fills the branch list. Two tasks report back through
 * onTaskFinished: a one-shot device location task (id 1) and a geocode task (id 2). Each one sets
 * a location field and then rebuilds the list. Typing letters filters live; pressing the editor
 * action chooses between a location lookup, a ZIP geocode or a city filter. Location permission is
 * checked on every resume, and the search text and search address survive instance-state saves.
 */
package com.welviro.oetouch.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.list.ItemAdapter;
import android.support.v4.content.ContextCompat;
import app.util.AllCapsFilter;
import app.util.DistanceFormatter;
import app.ui.ShipToHolder;
import intents.IntentFactory;
import app.data.BranchAvailLoader;
import menu.ActionMenuConfig;
import app.ids2.PermissionUtils;
import app.screens.BranchDetailFragment;
import toolbar.ToolbarConfig;

import com.welviro.oetouch.model.Branch;
import com.welviro.oetouch.ui.views.ClearableEditText;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoCallbackTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The fragment itself serves as the listener for the search field, list clicks, loader, task
 * manager and row binding, so all of these callbacks share the fields below.
 */
public class BranchesFragment extends ApplicationPage implements TextView.OnEditorActionListener,
    ClearableEditText.OnTextClearedListener, AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<List<Branch>>, TaskManager.TaskManagerCallbacks,
    ItemAdapter.ViewBinder<Branch>, TextWatcher {

    @UIOutlet(R.id.search_text_input)
    private ClearableEditText searchInputView;
    @UIOutlet(R.id.list_view)
    private ListView listView;
    @UIOutlet(R.id.loading_loc_view)
    private View loadingLocView;

    /**
     * Reset on every resume and set from the permission check or the request result;
     * startLocationLookup reads it to decide whether to query the device at all.
     */
    private boolean hasLocationPermission = false;

    private ItemAdapter<Branch> adapter;
    /**
     * Null until the loader delivers and again after a loader reset; when no city filter is
     * active, updateBranchList sorts this very list in place.
     */
    private List<Branch> branches;
    /**
     * Device position from CurrentLocationTask; ranks below searchLocation for sorting and for row
     * distances.
     */
    private Address currentLocation;
    /**
     * Geocoded ZIP position. Either location may be an Address with no coordinates, which
     * hasLocation treats as unknown.
     */
    private Address searchLocation;
    /**
     * City prefix filter; when non-empty it outranks both locations.
     */
    private String searchText;
    private DistanceFormatter distanceFormatter;

    /**
     * Null or empty numbers are ignored, and nothing starts if IntentFactory returns null.
     */
    private void dialPhone(String phone) {
        if (!StringUtils.isNullOrEmpty(phone)) {
            Intent intent = IntentFactory.createDialIntent(getActivity(), phone);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    private ItemAdapter<Branch> createAdapter() {
        return new ItemAdapter<>(getActivity(), R.layout.list_item_branch, this);
    }

    /**
     * Mode precedence is city text, then search location, then current location, then name.
     * Example: with cities Austin and Boston and searchText "bo", the search becomes "BO" and only
     * Boston is kept, sorted by name. A null branches list reaches the adapter as null items.
     */
    @SuppressLint("DefaultLocale")
    private void updateBranchList() {
        List<Branch> list = null;
        Comparator<Branch> comp = null;

        if (branches != null) {
            if (!StringUtils.isNullOrEmpty(searchText)) {
                list = new ArrayList<>();
                // Both sides are upper-cased, so the prefix match ignores case; branches with no
                // address or an empty city are dropped.
                String search = searchText.toUpperCase();

                // keep branches whose city starts with the search text
                for (Branch branch : branches) {
                    com.welviro.oetouch.model.Address addr = branch.getAddress();
                    if (addr != null) {
                        String city = addr.getLocality();
                        if (!StringUtils.isNullOrEmpty(city) && city.toUpperCase().startsWith(search)) {
                            list.add(branch);
                        }
                    }
                }
                comp = new NameComparator();
            } else if (hasLocation(searchLocation)) {
                list = branches;
                comp = new DistanceComparator(searchLocation);
            } else if (hasLocation(currentLocation)) {
                list = branches;
                comp = new DistanceComparator(currentLocation);
            } else {
                list = branches;
                comp = new NameComparator();
            }
        }

        if (list != null) {
            // When list is branches, this reorders the loader's own list rather than a copy.
            Collections.sort(list, comp);
        }
        adapter.setItems(list);
    }

    /**
     * Addresses built from a null fix or an empty geocode carry no coordinates, so they count as
     * no location here.
     */
    private boolean hasLocation(Address addr) {
        return addr != null && addr.hasLongitude() && addr.hasLatitude();
    }

    /**
     * The loading state shown here is cleared by onGeocodeFinished; id 2 routes the result there.
     */
    private void startGeocode(String zipcode) {
        getContentHost().showLoading();
        getTaskManager().startTask(new GeocodeTask(zipcode), 2);
    }

    /**
     * A city filter typed meanwhile stays in force: it outranks the new location in
     * updateBranchList, as the search field still shows it.
     */
    private void onCurrentLocationFinished(NovoTaskResult result) {
        // Hides the spinner that startLocationLookup showed before starting the task.
        loadingLocView.setVisibility(View.GONE);
        if (result.failed()) {
            // Clearing the location makes the list fall back to the search location or name order.
            currentLocation = null;
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_curr_loc_error,
                    result.getError());
        } else {
            currentLocation = (Address)result.getValue();
        }
        updateBranchList();
    }

    private void onGeocodeFinished(NovoTaskResult result) {
        // Ends the loading state started in startGeocode, whether the geocode succeeded or failed.
        getContentHost().showContent();
        if (result.failed()) {
            searchLocation = null;
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_geo_error,
                    result.getError());
        } else {
            // A ZIP with no match still succeeds with a coordinate-less Address, so ordering falls
            // back to the current location or name.
            searchLocation = (Address)result.getValue();
        }
        updateBranchList();
    }

    private void startLocationLookup() {
        // Stops any running lookup first so only one location task (id 1) runs at a time.
        cancelLocationTask();
        if (hasLocationPermission) {
            CurrentLocationTask task = new CurrentLocationTask(getActivity());
            // lookup location
            currentLocation = task.getLastAddress();
            updateBranchList();
            // With no enabled provider, getLastAddress already returned a coordinate-less Address,
            // so the list stays in name order and no spinner appears.
            if (task.hasProvider()) {
                loadingLocView.setVisibility(View.VISIBLE);
                getTaskManager().startTask(task, 1);
            }
        } else {
            // Without permission the device location is forgotten, so distances come only from a
            // geocoded ZIP.
            currentLocation = null;
            updateBranchList();
        }
    }

    /**
     * Cancelling delivers the last known address as the task result. That result can still reach
     * onCurrentLocationFinished.
     */
    private void cancelLocationTask() {
        loadingLocView.setVisibility(View.GONE);
        // The task is null when no location task is pending, in which case only the spinner is
        // hidden.
        getTaskManager().findPendingTask(1, new Completion<NovoTask, Throwable>() {
            @Override
            public void onComplete(NovoTask task, Throwable error) {
                if (task != null) {
                    ((CurrentLocationTask)task).cancel();
                }
            }
        });
    }

    @Override
    protected void configureToolbar(ToolbarConfig toolbarConfig) {
        toolbarConfig.setTitle(R.string.title_branches);
        toolbarConfig.setMenu(R.menu.standard);
        toolbarConfig.setMenuKind(ActionMenuConfig.MenuKind.Products);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the field itself rather than the editable passed in.
        String s = UIUtils.getText(searchInputView);

        // only catch search if not zipcode
        if (StringUtils.isNullOrEmpty(s) || Pattern.matches("[a-zA-Z]*", s)) {
            searchText = s;
            updateBranchList();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    @NonNull
    public Loader<List<Branch>> onCreateLoader(int i, Bundle bundle) {
        // Cleared by onLoadFinished, either as content or as an error.
        getContentHost().showLoading();
        return BranchAvailLoader.loadBranches(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Branch>> loader, List<Branch> objects) {
        // On error the previous branches and list stay untouched and only the error state is
        // shown.
        if (NovoLoader.getError(loader) == null) {
            branches = objects;
            updateBranchList();
            getContentHost().showContent();
        } else {
            getContentHost().showError();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0; registering the task callbacks lets finished tasks reach onTaskFinished.
        getLoaderManager().initLoader(0, null, this);
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the search inputs are restored; the device location is fetched again on resume.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("search_text");
            searchLocation = savedInstanceState.getParcelable("search_addr");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflateViewWithContentHost(inflater, container, R.layout.page_branches,
                R.id.content_host);

        distanceFormatter = new DistanceFormatter(getActivity(), 100.0);

        searchInputView.setOnEditorActionListener(this);
        searchInputView.addTextChangedListener(this);
        searchInputView.setOnTextClearedListener(this);
        searchInputView.setHint(R.string.branch_search_hint);
        // Applies the AllCapsFilter utility to the search field; city matching already ignores
        // case.
        AllCapsFilter.applyAllCaps(getContext(), searchInputView);

        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Gives the content host the adapter as its content source.
        getContentHost().setContentSource(adapter);

        return v;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.search_text_input) {
            // hide virtual keyboard
            UIUtils.clearFocus(searchInputView, getActivity());

            String text = UIUtils.getText(searchInputView);
            // Both filters are cleared first so exactly one mode is set by the branch below.
            searchText = null;
            searchLocation = null;

            if (StringUtils.isNullOrEmpty(text)) {
                // set location to current location
                // get location
                startLocationLookup();
            } else if (Pattern.matches("[0-9]{5}(-[0-9]{4})?", text)) {
                // Stops live location updates so the device location task is not running while the
                // geocode runs.
                cancelLocationTask();
                startGeocode(text);
            } else {
                // search for city
                searchText = text;
                updateBranchList();
            }
            // Consumes the action for the search field only; other views get the default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the list view, so the position matches what the adapter displays.
        Branch branch = (Branch)this.listView.getItemAtPosition(i);

        BranchDetailFragment fragment = new BranchDetailFragment();
        fragment.setBranch(branch);
        getNavigator().pushPageFromCurrent(fragment);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Branch>> loader) {
        getContentHost().showContent();
        branches = null;
        updateBranchList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes location updates while the page is not visible.
        cancelLocationTask();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                // Request code 3 matches requestPermissions in onResume; a denial or an empty
                // result leaves the permission false and skips the lookup.
                hasLocationPermission = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (hasLocationPermission) {
                    startLocationLookup();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // do we have permission to use the location
        hasLocationPermission = false;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // able to geolocate
            hasLocationPermission = true;
            startLocationLookup();
        } else if (PermissionUtils.registerId(3)) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(permissions, 3);
        } else {
            cancelLocationTask();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match the ones read in onCreate; an empty search and a missing address are not
        // stored.
        if (!StringUtils.isNullOrEmpty(searchText)) {
            outState.putString("search_text", searchText);
        }

        if (searchLocation != null) {
            outState.putParcelable("search_addr", searchLocation);
        }
    }

    @Override
    public void onTaskFinished(int id, NovoTaskResult result) {
        // Ids match the startTask calls; results with any other id are ignored.
        switch (id) {
            case 1:
                onCurrentLocationFinished(result);
                break;
            case 2:
                onGeocodeFinished(result);
                break;
        }
    }

    @Override
    public void onTextCleared(ClearableEditText text) {
        // Clearing the field behaves like submitting an empty search: both filters go and the
        // device location is looked up again.
        searchText = null;
        searchLocation = null;
        // set location to current location
        // get location
        startLocationLookup();
    }

    @Override
    public void bindView(View view, Branch branch, boolean selected) {
        // Rows are recycled, so every view in the holder is set on each bind.
        ShipToHolder viewHolder = ShipToHolder.getShipToHolder(view);
        Resources resources = getResources();
        com.welviro.oetouch.model.Address address = branch.getAddress();

        viewHolder.nameView.setText(branch.getName());
        // The shared holder's quantity view is not used on this page.
        viewHolder.qtyView.setVisibility(View.GONE);

        // A branch without an address shows blank address lines.
        viewHolder.addressLine1View.setText(address != null ? address.getAddressLine1() : null);

        // Formats city, region and postal code into one line; blank when the branch has no
        // address.
        String addr2 = address == null ? null : resources.getString(R.string.city_st_zip_label, address.getLocality(), address.getRegion(),
                address.getPostalCode());
        viewHolder.addressLine2View.setText(addr2);

        // Zero means no distance. A branch exactly at the origin also computes to 0 and shows no
        // distance.
        float dist = 0f;

        if (hasLocation(searchLocation)) {
            dist = DistanceComparator.distanceTo(searchLocation, branch);
        } else if (hasLocation(currentLocation)) {
            dist = DistanceComparator.distanceTo(currentLocation, branch);
        }

        // dist is in meters; hidden when no location is known
        if (dist > 0f) {
            viewHolder.distView.setVisibility(View.VISIBLE);
            viewHolder.distView.setText(distanceFormatter.format(dist));
        } else {
            viewHolder.distView.setVisibility(View.GONE);
        }

        String number = branch.getPhone();
        if (StringUtils.isNullOrEmpty(number)) {
            viewHolder.phoneButton.setVisibility(View.GONE);
        } else {
            viewHolder.phoneButton.setVisibility(View.VISIBLE);
            viewHolder.phoneButton.setText(number);
            // A fresh listener per bind keeps a recycled row from dialing the previous branch's
            // number.
            viewHolder.phoneButton.setOnClickListener(new PhoneClickListener(number));
        }
    }

    /**
     * Delivers one Address: the first live fix, the last known fix on cancel, or a coordinate-less
     * Address when permission or a provider is missing. Permission is rechecked before each
     * LocationManager call.
     */
    private static class CurrentLocationTask extends NovoCallbackTask<Address> implements LocationListener {

        private final Context context;
        private LocationManager locationManager;

        public CurrentLocationTask(Context context) {
            this.context = context;
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        }

        private Address toAddress(Location loc) {
            Address addr;
            if (loc == null) {
                // No fix yields an Address without coordinates, which the fragment treats as no
                // location.
                addr = new Address(Locale.getDefault());
            } else {
                addr = new Address(Locale.getDefault());
                addr.setLongitude(loc.getLongitude());
                addr.setLatitude(loc.getLatitude());
            }
            return addr;
        }

        /**
         * GPS is preferred over network; null when neither is enabled.
         */
        private String getEnabledProvider() {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return LocationManager.NETWORK_PROVIDER;
            }
            return null;
        }

        public boolean hasProvider() {
            return getEnabledProvider() != null;
        }

        public void cancel() {
            // remove location listener
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
            }

            deliverResult(getLastAddress(), null);
        }

        /**
         * Also returns a coordinate-less Address when there is no permission, no provider or no
         * cached fix.
         */
        public Address getLastAddress() {
            String provider = getEnabledProvider();
            Location loc = null;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && provider != null) {
                loc = locationManager.getLastKnownLocation(provider);
            }
            return toAddress(loc);
        }

        @Override
        public void execute(Context context, NovoTask.OnTaskCompleteListener completeListener) {
            // request location updates and wait for a location notification
            super.execute(context, completeListener);

            String provider = getEnabledProvider();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && provider != null) {
                // Zero interval and distance ask for the earliest update; onLocationChanged stops
                // after the first one.
                locationManager.requestLocationUpdates(provider, 0L, 0f, this);
            } else {
                // Completes at once so the fragment's spinner is hidden.
                deliverResult(toAddress(null), null);
            }
        }

        @Override
        public void onLocationChanged(Location locc) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Updates are removed before delivering, so only the first fix is reported.
                locationManager.removeUpdates(this);
            }
            deliverResult(toAddress(locc), null);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Looks up at most one match for the ZIP on a background thread; no match gives a
     * coordinate-less Address rather than a failure.
     */
    private static class GeocodeTask extends NovoAsyncTask<Address> {

        private String query;

        public GeocodeTask(String zip) {
            query = zip;
        }

        @Override
        protected Address computeInBackground(Context context) throws Exception {
            Geocoder geocoder = new Geocoder(context);

            // Exceptions from the geocoder are not caught in this method.
            List<Address> results = geocoder.getFromLocationName(query, 1);
            if (CollectionUtils.hasItems(results)) {
                return results.get(0);
            }
            return new Address(Locale.getDefault());
        }
    }

    private static class DistanceComparator implements Comparator<Branch> {
        private Address origin;

        public DistanceComparator(Address address) {
            this.origin = address;
        }

        /**
         * Returns meters, taken from results[0] of Location.distanceBetween. A branch with null
         * coordinates is measured to latitude 0, longitude 0.
         */
        public static float distanceTo(Address origin, Branch branch) {
            Double latt = branch.getLatitude();
            Double lone = branch.getLongitude();
            float[] results = new float[1];
            Location.distanceBetween(origin.getLatitude(), origin.getLongitude(),
                    latt == null ? 0.0 : latt, lone == null ? 0.0 : lone,
                    results);
            return results[0];
        }

        @Override
        public int compare(Branch branch1, Branch branch2) {
            // Distances are recomputed on every comparison; nothing is cached.
            return Float.compare(distanceTo(origin, branch1), distanceTo(origin, branch2));
        }
    }

    private static class NameComparator implements Comparator<Branch> {
        @Override
        public int compare(Branch branch1, Branch branch2) {
            // Names are compared ignoring case.
            return branch1.getName().compareToIgnoreCase(branch2.getName());
        }
    }

    /**
     * Non-static so it can call the fragment's dialPhone; holds the number captured at bind time.
     */
    private class PhoneClickListener implements View.OnClickListener {
        private String phone;

        public PhoneClickListener(String phone) {
            this.phone = phone;
        }

        @Override
        public void onClick(View view) {
            dialPhone(phone);
        }
    }
}
