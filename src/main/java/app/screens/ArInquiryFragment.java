/*
 * Shows an accounts-receivable summary in two tabs, ship-to and bill-to, each with its own list
 * and SummaryAdapter. A single loader with id 0 feeds both tabs. When the loader is created it
 * reads the current tab and asOfDate, and its result goes to the adapter of whichever tab is
 * current. Switching tabs or choosing a new as-of date restarts the loader, so each change fetches
 * again. asOfDate survives recreation as milliseconds in the instance state. Tapping the balances
 * row opens ArInvoicesFragment with the same customer type and date.
 */
package app.screens;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.welviro.oetouch.managers.ARManager;
import com.welviro.oetouch.managers.ARManager.CustomerType;
import com.welviro.oetouch.model.ARSummary;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.views.StdListHeadings;
import com.welviro.oetouch.ui.views.TabViewFactory;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

import app.adapter.SectionAdapter;
import app.animation.TabAnimations;
import app.dialogs.DatePickerFragment;
import toolbar.ToolbarConfig;
import app.ui.ArSummaryHolders;
import app.util.NumberFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ArInquiryFragment extends ApplicationPage
    implements AdapterView.OnItemClickListener,
        LoaderCallbacks<ARSummary>,
        DatePickerFragment.OnDateChosenListener {

    @UIOutlet(R.id.tab_view) private TabHost tabHost;
    @UIOutlet(R.id.st_list_view) private ListView stListView;
    @UIOutlet(R.id.bt_list_view) private ListView btListView;

    /**
     * Kept as fields so the loader callbacks can pick an adapter by tab index.
     */
    private SummaryAdapter shipToAdapter;
    private SummaryAdapter billToAdapter;
    /**
     * Null only until onCreate, which always sets it to the saved date or to now.
     */
    private Date asOfDate = null;

    @Override
    protected void configureToolbar(ToolbarConfig tbc) {
        tbc.setTitle(R.string.title_arinq);
        tbc.setMenu(R.menu.ar_inquiry);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ARSummary> loader, ARSummary summary) {
        // The tab is read again when results arrive, which relies on tab 0 being ship-to, as set
        // by the order of addTab calls in setupTabs.
        SummaryAdapter adapter = (tabHost.getCurrentTab() == 0) ? shipToAdapter : billToAdapter;
        // A null error means success. On failure the summary is cleared, so the rows bind null and
        // the content host shows its error state.
        if (NovoLoader.getError(loader) == null) {
            adapter.setSummary(summary);
            getContentHost().showContent();
        } else {
            adapter.setSummary(null);
            getContentHost().showError();
        }
    }

    @Override @NonNull public Loader<ARSummary> onCreateLoader(int loaderId, Bundle loaderArgs) {
        getContentHost().showLoading();
        // Uses the same tab-index rule as onLoadFinished, so the request and its display go to the
        // same tab.
        CustomerType ctype = (tabHost.getCurrentTab() == 0) ? CustomerType.ShipTo : CustomerType.BillTo;
        return ARManager.arSummaryLoader(getActivity(), ctype, asOfDate);
    }

    /**
     * The loader starts here, after onCreateView has built tabHost and both adapters, because
     * onCreateLoader and the result callbacks read them.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize the loader
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key yields 0, and only positive values are restored; anything else falls
            // through to the current date below.
            long millis = savedInstanceState.getLong("asof_date", 0L);
            if (millis > 0L)
                asOfDate = new Date(millis);
        }
        if (asOfDate == null)
            asOfDate = new Date();
    }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab content area serves as the content host, so the loading and error states cover
        // both lists.
        View result = inflateViewWithContentHost(inflater, container, R.layout.page_arinq, android.R.id.tabcontent);
        // Tabs must exist before any loader callback calls getCurrentTab.
        setupTabs();

        shipToAdapter = new SummaryAdapter(getActivity(), true);
        setupListView(stListView, shipToAdapter);

        billToAdapter = new SummaryAdapter(getActivity(), false);
        setupListView(btListView, billToAdapter);

        return result;
    }

    private void setupListView(ListView listView, ListAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Both the divider and its height are cleared so the card rows sit with no separator
        // lines.
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    private void setupTabs() {
        FragmentActivity activity = getActivity();
        // A TabHost found by id needs setup() before tabs can be added.
        tabHost.setup();

        // These tags are what TabChangeListener compares against; "bill-to" drives its slide
        // direction.
        TabSpec tab1 = tabHost.newTabSpec("ship-to");
        tab1.setIndicator(TabViewFactory.newTabView(activity, R.string.opt_ship_to));
        tab1.setContent(R.id.st_list_view);
        tabHost.addTab(tab1);

        TabSpec tab2 = tabHost.newTabSpec("bill-to");
        tab2.setIndicator(TabViewFactory.newTabView(activity, R.string.opt_bill_to));
        tab2.setContent(R.id.bt_list_view);
        tabHost.addTab(tab2);

        tabHost.setOnTabChangedListener(new TabChangeListener());
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the balances row has id 1, because getChildId returns -1 for the other sections, so
        // only that row opens the invoice list.
        if (id == 1) {
            // open detail screen
            CustomerType ctype = (tabHost.getCurrentTab() == 0) ? CustomerType.ShipTo : CustomerType.BillTo;
            ArInvoicesFragment page = new ArInvoicesFragment();
            // Passes the date currently on screen, so the invoice list matches the summary being
            // shown.
            page.setSearchParams(ctype, asOfDate);
            getNavigator().pushPageFromCurrent(page);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_asof_date: {
                showAsOfDatePicker();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
        }
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_asof_date);
        if (item != null) {
            // The menu item's title shows the as-of date instead of a fixed label.
            item.setTitle(NumberFormats.formatDate(asOfDate));
        }
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored as epoch milliseconds under the key that onCreate reads back.
        if (asOfDate != null)
            savedInstanceState.putLong("asof_date", asOfDate.getTime());
    }

    private void showAsOfDatePicker() {
        // The "asofdate" key comes back to onDateChosen, which ignores it because this page opens
        // only one picker.
        DatePickerFragment.showForDate(getFragmentManager(), asOfDate, "asofdate", this);
    }

    @Override
    public void onDateChosen(String key, Calendar date) {
        // set the date and refresh the list
        asOfDate = date.getTime();
        // The toolbar is refreshed after the date changes. restartLoader then drops the old loader
        // and calls onCreateLoader again, which reads the new asOfDate.
        setupDefaultToolbar();
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ARSummary> loader) {
        // Only the current tab's adapter is cleared; the other tab keeps whatever summary it last
        // received.
        getContentHost().showContent();
        SummaryAdapter adapter = (tabHost.getCurrentTab() == 0) ? shipToAdapter : billToAdapter;
        adapter.setSummary(null);
    }

    //region Summary adapter

    private static class SummaryAdapter extends SectionAdapter {

        private Activity activity;
        private List<String> sectionTitles;
        private ARSummary summary;

        public SummaryAdapter(Activity activity, boolean isShipTo) {
            this.activity = activity;
            Resources res = activity.getResources();
            sectionTitles = new ArrayList<String>();
            sectionTitles.add(res.getString(R.string.section_balances));
            sectionTitles.add(res.getString(R.string.section_orders));
            sectionTitles.add(res.getString(R.string.section_credit));
        }

        /**
         * A non-null convertView is returned as is. This relies on getChildViewType separating the
         * three layouts, so a recycled view is always of the layout asked for.
         */
        private View inflateView(int layoutId, View convertView, ViewGroup parent) {
            if (convertView != null)
                return convertView;
            LayoutInflater inflater = activity.getLayoutInflater();
            return inflater.inflate(layoutId, parent, false);
        }

        @Override public Object getSectionHeader(int section) {
            return sectionTitles.get(section);
        }

        @Override public View getSectionView(int section, View convertView, ViewGroup parent) {
            String title = (String) getSectionHeader(section);
            return StdListHeadings.cardHeading(activity, convertView, title);
        }

        /**
         * Every position returns the same summary, which may be null before loading or after an
         * error.
         */
        @Override public Object getChildItem(ItemPosition pos) {
            return summary;
        }

        @Override public long getChildId(ItemPosition pos) {
            // Id 1 marks the balances row as the only one onItemClick acts on; all other rows get
            // -1.
            return pos.section == 0 ? 1 : -1;
        }

        @Override public View getChildView(ItemPosition pos, View convertView, ViewGroup parent) {
            ArSummaryHolders.ArSummaryBinder binder;
            View result;
            switch (pos.section) {
                case 0: {
                    result = inflateView(R.layout.list_item_arbals, convertView, parent);
                    binder = ArSummaryHolders.getAgingHolder(result);
                    break;
                }
                case 1: {
                    result = inflateView(R.layout.list_item_arords, convertView, parent);
                    binder = ArSummaryHolders.getDepositHolder(result);
                    break;
                }
                case 2: {
                    result = inflateView(R.layout.list_item_arcred, convertView, parent);
                    binder = ArSummaryHolders.getCreditHolder(result);
                    break;
                }
                default: {
                    // Only sections 0 to 2 exist, matching the three titles added in the
                    // constructor.
                    throw new IllegalArgumentException("invalid section index");
                }
            }

            // bind the data to the holder
            binder.bind(summary);
            return result;
        }

        @Override public int getChildViewType(ItemPosition pos) {
            // The view type equals the section index (0 to 2), which stays below
            // getChildViewTypeCount.
            return pos.section;
        }

        @Override public int getChildViewTypeCount() {
            return 3;
        }

        @Override public int getSectionSize(int sectionIndex) {
            // one item per section
            return 1;
        }

        @Override public int getSectionCount() {
            return sectionTitles.size();
        }

        public void setSummary(ARSummary summary) {
            this.summary = summary;
            // Redraws all rows, since each one binds this same summary.
            this.notifyDataSetChanged();
        }

    }

    //endregion

    //region Tab change listener

    private class TabChangeListener extends TabAnimations
        implements OnTabChangeListener {

        public TabChangeListener() {
            // TabAnimations needs the activity, which is available because the listener is created
            // in setupTabs during onCreateView.
            super(ArInquiryFragment.this.getActivity());
        }

        /**
         * Moving to bill-to slides the ship-to list out left and the bill-to list in from the
         * right; any other tab reverses this.
         */
        @Override public void onTabChanged(String tabId) {
            if ("bill-to".equals(tabId)) {
                stListView.setAnimation(slideOutLeft());
                btListView.setAnimation(slideInFromRight());
            } else {
                stListView.setAnimation(slideInFromLeft());
                btListView.setAnimation(slideOutToRight());
            }
            // Restarting makes onCreateLoader read the new current tab, so each switch fetches
            // that tab's summary.
            getLoaderManager().restartLoader(0, null, ArInquiryFragment.this);
        }

    }

    //endregion

}
