/*
 * Edits an order's shipping instructions and internal notes on two tabs, using the same order
 * loader as the ship-info page. populateFields copies the loaded order into both text areas with
 * updating raised. Each keystroke then writes the text back through saveToOrder, and runCommand
 * saves the order through a task. Customers see no tab strip, and their internal notes are never
 * written back.
 */
package app.screens;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import app.animation.TabAnimations;
import app.navigation.NavigationRequest;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.views.RuledEditText;
import com.welviro.oetouch.ui.views.TabViewFactory;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

/**
 * Provides a "stacked" user interface that allows two tab selections.
 */

public class ShipNotesFragment extends ApplicationPage
    implements TextWatcher, LoaderManager.LoaderCallbacks<OrderSubmittal> {

    //////
    // Body
    //

    @UIOutlet(R.id.tab_view)            private TabHost tabHost;
    @UIOutlet(android.R.id.tabs)        private TabWidget tabWidget;
    @UIOutlet(R.id.instrs_input)        private RuledEditText instrsInput;
    @UIOutlet(R.id.notes_input)         private RuledEditText notesInput;

    /**
     * Raised while populateFields sets text, so the watcher does not save during loading.
     */
    private boolean updating;
    private OrderSubmittal order;

    /**
     * Picks slide animations from the tab tag; any tag other than "int_notes" counts as the
     * instructions tab.
     */
    private class TabChangeListener extends TabAnimations implements TabHost.OnTabChangeListener {
        private TabChangeListener() {
            super(getActivity());
        }

        @Override
        public void onTabChanged(String tagText) {
            if ("int_notes".equals(tagText)) {
                instrsInput.setAnimation(slideOutLeft());
                notesInput.setAnimation(slideInFromRight());

            } else {
                instrsInput.setAnimation(slideInFromLeft());
                notesInput.setAnimation(slideOutToRight());

            }
        }
    }

    private void setupTabs() {
        FragmentActivity ctx = getActivity();

        // setup() must run before tabs are added.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("ship_instrs");
        spec.setIndicator(TabViewFactory.newTabView(ctx, R.string.ship_info_instrs));
        spec.setContent(R.id.instrs_input);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("int_notes");
        spec.setIndicator(TabViewFactory.newTabView(ctx, R.string.ship_info_notes));
        spec.setContent(R.id.notes_input);
        tabHost.addTab(spec);

        // With the tab strip hidden, customers can only reach the first tab, the instructions.
        if (UserSessionManager.isCustomer())
            tabWidget.setVisibility(View.GONE);

        tabHost.setOnTabChangedListener(new TabChangeListener());
    }

    private void populateFields() {
        // Also called from onLoaderReset, where a null order clears both fields.
        if (null == instrsInput)    // either is good
            return;

        updating = true;

        OrderSubmittal os = order;
        if (null != os) {
            instrsInput.setText(os.getShipInstr());
            notesInput.setText(os.getInternalNotes());

        } else {
            instrsInput.setText(null);
            notesInput.setText(null);

        }

        updating = false;
    }

    private void saveToOrder() {
        OrderSubmittal os = order;
        if (null == os)
            return;

        // Null text becomes an empty string, so cleared fields are stored as empty, not null.
        String text = StringUtils.emptyIfNull(UIUtils.getText(instrsInput));
        os.setShipInstr(text);

        if (!UserSessionManager.isCustomer()) {
            text = StringUtils.emptyIfNull(UIUtils.getText(notesInput));
            os.setInternalNotes(text);
        }
    }

    @Override
    protected void configureToolbar(ToolbarConfig config) {
        config.setTitle(R.string.ship_info_instrs);
    }

    @Override
    public void runCommand(NavigationRequest request) {
        // The keyboard is hidden before the save task is handed to the navigation request.
        UIUtils.hideKeyboard(this);
        request.configureTask(OrderManager.saveOrderTask(order), false,
            -1, R.string.msg_addl_upd_error);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader, OrderSubmittal os) {
        order = os;
        populateFields();
    }

    @NonNull
    @Override
    public Loader<OrderSubmittal> onCreateLoader(int id, Bundle args) {
        return OrderManager.orderSubmittalLoader(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Loader id 0; results arrive in onLoadFinished, after the view exists.
        getLoaderManager().initLoader(0, null, this);
    }

    //////
    // Fragment Life-Cycle
    //

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View view = inflateView(inflater, container, R.layout.page_checkout_notes);

        // Tabs are set up before the watchers are attached.
        setupTabs();

        instrsInput.addTextChangedListener(this);
        notesInput.addTextChangedListener(this);
        AllCapsFilter.applyAllCaps(getContext(), instrsInput, notesInput);

        return view;
    }

    //////
    // TextWatcher Callbacks
    //

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // NA
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        if (updating)
            return;

        saveToOrder();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // NA
    }

    //////
    // LoaderManager.LoaderCallbacks<OrderSubmittal> Members
    //

    @Override
    public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader) {
        // Dropping the order makes saveToOrder a no-op until a new order loads.
        order = null;
        populateFields();
    }
}
