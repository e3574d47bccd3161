/*
 * Lets the user edit the order's shipping instructions and internal notes in two tabs, writing
 * them into the overrides that the activity's presenter reports as effective. The fields are
 * filled from those overrides only on a fresh start, so text the system restores after recreation
 * is kept. Edits are copied back into the overrides object when a navigation command runs, before
 * the request proceeds.
 */
package app.orderedit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import app.animation.TabAnimations;
import app.navigation.NavigationRequest;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;

import com.welviro.oetouch.model.OrderOverrides;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.oetouch.ui.views.TabViewFactory;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class OrderNotesFragment extends ApplicationPage {

    @UIOutlet(R.id.instrs_input)
    private EditText instrsInput;
    @UIOutlet(R.id.notes_input)
    private EditText notesInput;
    @UIOutlet(R.id.tab_view)
    private TabHost tabHost;

    /**
     * Taken from the presenter, not copied here, so saveNotes writes straight into it; when it is
     * null, both populate and save do nothing.
     */
    private OrderOverrides overrides;

    private void populateNotes() {
        if (overrides != null) {
            instrsInput.setText(overrides.getShippingInstructions());
            notesInput.setText(overrides.getInternalNotes());
        }
    }

    private void saveNotes() {
        if (overrides == null) return;

        overrides.setShippingInstructions(instrsInput.getText().toString());
        overrides.setInternalNotes(notesInput.getText().toString());
    }

    @Override
    protected void configureToolbar(ToolbarConfig config) {
        config.setTitle(R.string.title_notes);
        config.setHomeAsUpEnabled(true);
        config.setMenu(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        OrderEditActivity activity = (OrderEditActivity) getActivity();

        // Skipping populate on restore keeps the text the EditTexts restore themselves. This runs
        // after onCreateView, so the outlets are already connected.
        overrides = activity.getPresenter().getEffectiveOverrides();
        if (savedInstanceState == null) populateNotes();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View view = inflateView(inflater, container, R.layout.page_order_edit_notes);
        Context ctx = getContext();

        // Set up tabs
        tabHost.setup();
        TabHost.TabSpec spec1 = tabHost.newTabSpec("instrs");
        spec1.setIndicator(TabViewFactory.newTabView(ctx, R.string.ship_info_instrs));
        spec1.setContent(R.id.instrs_input);
        tabHost.addTab(spec1);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("notes");
        spec2.setIndicator(TabViewFactory.newTabView(ctx, R.string.ship_info_notes));
        spec2.setContent(R.id.notes_input);
        tabHost.addTab(spec2);
        tabHost.setOnTabChangedListener(new NotesTabListener());
        // Restores the tab chosen before recreation, using the key written in onSaveInstanceState.
        if (state != null) tabHost.setCurrentTab(state.getInt("selected_tab"));

        AllCapsFilter.applyAllCaps(getContext(), instrsInput, notesInput);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabHost stays null if the view was never created.
        if (tabHost != null) outState.putInt("selected_tab", tabHost.getCurrentTab());
    }

    @Override
    public void runCommand(NavigationRequest req) {
        UIUtils.clearFocusIfActive(getContext(), instrsInput, notesInput);
        saveNotes();
        req.proceed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getNavigator().goBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Slides the two inputs in opposite directions. Moving to notes slides the instructions out to
     * the left and the notes in from the right; moving back does the reverse.
     */
    private class NotesTabListener extends TabAnimations
            implements TabHost.OnTabChangeListener {

        public NotesTabListener() {
            super(OrderNotesFragment.this.getActivity());
        }

        @Override
        public void onTabChanged(String id) {
            if ("notes".equals(id)) {
                instrsInput.setAnimation(slideOutLeft());
                notesInput.setAnimation(slideInFromRight());
            } else {
                instrsInput.setAnimation(slideInFromLeft());
                notesInput.setAnimation(slideOutToRight());
            }
        }

    }

}
