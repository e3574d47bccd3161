/*
 * Shows the scanner settings page: a list of connected scanner devices followed by a single row
 * whose button opens ScannerResetFragment. updateStatus runs on both onPageShown and onResume. It
 * reads the ScannerManager state and either shows an error with the content host flagged, or
 * clears the flag and loads the device list into the adapter. The adapter also acts as the
 * manager's ready callback, so onReady redraws the list. Clicks from the Play Store button and
 * from the reset row's button both go to this fragment's onClick.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;
import app.adapter.SectionAdapter;
import app.scanner.ScannerDevice;
import app.scanner.ScannerManager;
import toolbar.ToolbarConfig;
import app.ui.OutletHolder;
import app.ui.TwoLineHolder;

import java.util.List;

public class ScannerConfigFragment extends ApplicationPage implements View.OnClickListener {

    @UIOutlet(R.id.list_view)
    private ListView listView;

    @UIOutlet(R.id.error_msg)
    private TextView errorView;

    @UIOutlet(R.id.play_store_btn)
    private Button playStoreButton;

    /**
     * Created in onCreateView, then used by updateStatus both as the target for the device list
     * and as the ready callback.
     */
    private ScannerListAdapter adapter;

    /**
     * Relies on the adapter and outlets that onCreateView sets up, so it must only run once the
     * view exists. The state checks go in a fixed priority: a pending retry, then the last error,
     * then a lost connection, and only a connected manager with no error gets a device list.
     */
    private void updateStatus() {
        ScannerManager.ScannerState state = getScannerManager().getState();
        if (state.isRetryPending()) {
            errorView.setText(R.string.scanner_no_companion);
            // Only the retry-pending case offers the Play Store button; the other two error cases
            // hide it again, since the same view is reused across calls.
            playStoreButton.setVisibility(View.VISIBLE);
            getContentHost().setHasError(true);
        } else if (state.getLastError() != null) {
            errorView.setText(state.getLastError().getMessage());
            playStoreButton.setVisibility(View.GONE);
            getContentHost().setHasError(true);
        } else if (!state.isConnected()) {
            errorView.setText(R.string.scanner_svc_disconnected);
            playStoreButton.setVisibility(View.GONE);
            getContentHost().setHasError(true);
        } else {
            getContentHost().setHasError(false);
            // Passing the adapter as the ReadyCallback lets the manager trigger onReady, which
            // refreshes the rows.
            adapter.setScanners(getScannerManager().listDevices(adapter));
        }
    }

    @Override
    protected void configureToolbar(ToolbarConfig toolbar) {
        toolbar.setTitle(R.string.title_socket_scanners);
    }

    @Override
    public void onPageShown() {
        updateStatus();
    }

    @Override
    public void onClick(View control) {
        // The reset button's listener is set by the adapter on each reset row, and the Play Store
        // button's listener is set in onCreateView; any other id is ignored.
        switch (control.getId()) {
            case R.id.play_store_btn:
                getScannerManager().installCompanionApp();
                break;

            case R.id.reset_scanner_btn:
                ScannerResetFragment rsf = new ScannerResetFragment();
                getNavigator().pushPage(rsf);
                break;
        }
    }

    /**
     * Create the view of the scanner config page
     *
     * @param inflater           The inflater for this view
     * @param container          The container view
     * @param savedInstanceState Previous instance state
     * @return The new view
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflateViewWithContentHost(inflater, container, R.layout.page_scanner_config, R.id.content_host);

        // Built with the fragment as its click listener, so the reset button in its second section
        // reports back to onClick.
        adapter = new ScannerListAdapter(getContext(), this);
        listView.setAdapter(adapter);
        playStoreButton.setOnClickListener(this);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatus();
    }

    /**
     * Has a fixed layout of two sections. Section 0 holds scanner rows, or one "none" row when the
     * list is empty; section 1 always holds the single reset row.
     */
    private static class ScannerListAdapter extends SectionAdapter implements ScannerManager.ReadyCallback {

        private List<ScannerDevice> scanners;
        /**
         * Headers for sections 0 and 1, in that order, read by index in getSectionHeader.
         */
        private List<String> sectionTitles;

        private Context context;
        private View.OnClickListener clickListener;

        public ScannerListAdapter(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
            Resources res = context.getResources();
            sectionTitles = CollectionUtils.listOf(res.getString(R.string.section_scanners),
                    res.getString(R.string.section_scanner_config));
        }

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getSectionSize(int section) {
            // Section 0 never has fewer than one row, so the empty-state message has a slot: no
            // scanners gives 1 row and three scanners give 3. Section 1 is always 1 row.
            return section == 0 ? Math.max(1, CollectionUtils.itemCount(scanners)) : 1;
        }

        @Override
        public Object getSectionHeader(int section) {
            return sectionTitles.get(section);
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            String label = (String) getSectionHeader(section);
            TwoLineHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
                holder = new TwoLineHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TwoLineHolder) convertView.getTag();
            }
            holder.title.setText(label);
            return convertView;
        }

        @Override
        public Object getChildItem(ItemPosition position) {
            return "";
        }

        @Override
        public long getChildId(ItemPosition position) {
            // Scanner rows use their index as id; the reset row uses -1.
            return position.section == 0 ? position.childIndex : -1;
        }

        private View createResetView(View child, ViewGroup parent) {
            ResetViewHolder holder;
            if (child == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                child = inflater.inflate(R.layout.list_item_scanner_manage, parent, false);
                holder = new ResetViewHolder(child);
                child.setTag(holder);
            } else {
                holder = (ResetViewHolder) child.getTag();
            }
            // The listener is set again on every bind, which covers recycled rows as well.
            holder.resetButton.setOnClickListener(clickListener);
            return child;
        }

        private View createScannerView(ItemPosition position, View child, ViewGroup parent) {
            // An empty list fills the single section-0 row with the centered scanner_none message,
            // using the platform simple_list_item_1 layout.
            if (CollectionUtils.isEmpty(scanners)) {
                TwoLineHolder holder;
                if (child == null) {
                    child = LayoutInflater.from(context)
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                    holder = new TwoLineHolder(child);
                    child.setTag(holder);
                } else {
                    holder = (TwoLineHolder) child.getTag();
                }
                holder.title.setGravity(Gravity.CENTER);
                holder.title.setText(R.string.scanner_none);
            } else {
                ScannerViewHolder holder;
                if (child == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    child = inflater.inflate(R.layout.list_item_scanner, parent, false);
                    holder = new ScannerViewHolder(child);
                    child.setTag(holder);
                } else {
                    holder = (ScannerViewHolder) child.getTag();
                }
                // childIndex is within range here, because getSectionSize reports exactly the
                // list's size whenever the list has items.
                holder.bind(scanners.get(position.childIndex));
            }
            return child;
        }

        @Override
        public View getChildView(ItemPosition position, View child, ViewGroup parent) {
            switch (position.section) {
                case 0:
                    return createScannerView(position, child, parent);

                case 1:
                    return createResetView(child, parent);
            }
            return null;
        }

        /**
         * Three layouts, each with its own holder: 0 is the empty-state row, 1 a scanner row, and
         * 2 the reset row. Separate types keep a recycled view from being cast to the wrong
         * holder.
         */
        @Override
        public int getChildViewType(ItemPosition pos) {
            switch (pos.section) {
                case 0:
                    return CollectionUtils.isEmpty(scanners) ? 0 : 1;

                case 1:
                    return 2;
            }
            return 0;
        }

        @Override
        public int getChildViewTypeCount() {
            return 3;
        }

        /**
         * Replaces the list reference and redraws; the list size then drives section 0's row
         * count.
         */
        public void setScanners(List<ScannerDevice> scanners) {
            this.scanners = scanners;
            notifyDataSetChanged();
        }

        @Override
        public void onReady() {
            notifyDataSetChanged();
        }
    }

    /**
     * Binds the reset row's button through its outlet annotation.
     */
    private static class ResetViewHolder extends OutletHolder {
        @UIOutlet(R.id.reset_scanner_btn)
        private Button resetButton;

        public ResetViewHolder(View container) {
            super(container);
        }
    }

    private static class ScannerViewHolder extends OutletHolder {
        @UIOutlet(R.id.model_view)
        private TextView modelView;

        @UIOutlet(R.id.version_view)
        private TextView versionView;

        @UIOutlet(R.id.bat_lvl_view)
        private TextView batteryView;

        public ScannerViewHolder(View container) {
            super(container);
        }

        /**
         * Falls back to the device GUID when the name is null, and to the scanner_val_unknown
         * string when the firmware version is null.
         */
        @SuppressLint("DefaultLocale")
        public void bind(ScannerDevice descriptor) {
            String name = descriptor.getName();
            if (name == null) {
                name = descriptor.getDeviceGuid();
            }

            String fwVersion = descriptor.getFirmwareVersion();
            if (fwVersion == null) {
                fwVersion = modelView.getResources().getString(R.string.scanner_val_unknown);
            }

            modelView.setText(name);
            versionView.setText(fwVersion);
            // Formats the battery level as a whole number followed by a percent sign, so 85
            // becomes "85%"; %d requires getBatteryLevel to return an integer type.
            batteryView.setText(String.format("%d%%", descriptor.getBatteryLevel()));
        }
    }
}
