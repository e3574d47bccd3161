/*
 * Shows one branch's name, phone, address and hours, and turns taps into dial, map and directions
 * intents. The Branch comes from setBranch, or from the saved-state Bundle in onCreate.
 * onCreateView wires the click handlers and fills the views through bindBranch. Each action method
 * returns early without a branch, and each intent is started only when IntentFactory returns one.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Branch;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;
import intents.IntentFactory;
import toolbar.ToolbarConfig;

/**
 * Page class that shows details of a branch
 */
public class BranchDetailFragment
  extends ApplicationPage
  implements View.OnClickListener {

  /**
   * Bundle key under which the Branch is saved as a Parcelable and read back in onCreate.
   */
  private static final String KEY_BRANCH = "branch";

  /**
   * Null until setBranch or a restore. Each method that reads it checks for null first.
   */
  private Branch branch;
  @UIOutlet(R.id.addr_view)
  private TextView addressView;
  @UIOutlet(R.id.dirs_from_btn)
  private Button directionsFromButton;
  @UIOutlet(R.id.dirs_to_btn)
  private Button directionsToButton;
  @UIOutlet(R.id.name_view)
  private TextView nameView;
  @UIOutlet(R.id.phone_view)
  private TextView phoneView;
  @UIOutlet(R.id.weekday_hrs_view)
  private TextView weekdayHoursView;
  @UIOutlet(R.id.weekend_hrs_view)
  private TextView weekendHoursView;
  /**
   * The whole card is the tap target for dialing, not just the number text.
   */
  @UIOutlet(R.id.phone_card)
  private CardView phoneCard;

  /** Dials the phone number for this branch. */
  private void dialBranchPhone() {

    String phoneNumber = branch != null ? branch.getPhone() : null;

    // A missing or empty number starts no dial intent.
    if(StringUtils.isNullOrEmpty(phoneNumber)) {
      return;
    }

    Intent phoneIntent = IntentFactory.createDialIntent(getActivity(), phoneNumber);

    // createDialIntent may return null, and then nothing is started.
    if(phoneIntent != null) {
      startActivity(phoneIntent);
    }
  }

  /**
   * Binds the views to the contents of our Branch
   */
  private void bindBranch() {

    // Without a branch, every view keeps its layout defaults.
    if(branch != null) {

      nameView.setText(branch.getName());
      phoneView.setText(branch.getPhone());

      // Build a string with an address to shove in the addr_view
      Address addr = branch.getAddress();
      StringBuilder addrBuilder = new StringBuilder();

      if(addr != null) {

        addrBuilder.append(addr.getAddressLine1());

        // The second street line is added only when present, so no blank line sits between the
        // street and the city line.
        if(!StringUtils.isNullOrEmpty(addr.getAddressLine2())) {

          addrBuilder.append('\n')
            .append(addr.getAddressLine2());
        }

        // The last line holds city, region and postal code, laid out by the city_st_zip_label
        // format.
        addrBuilder.append('\n')
          .append(getResources().getString(R.string.city_st_zip_label, addr.getLocality(),
            addr.getRegion(), addr.getPostalCode()));
      }

      // With no address this sets an empty string.
      addressView.setText(addrBuilder.toString());

      // Assign time strings for weekdays and weekends.
      String weekdays = branch.getWeekdayHours();

      // Missing hours fall back to the call-for-hours text. Weekend hours below follow the same
      // rule.
      if(StringUtils.isNullOrEmpty(weekdays)) {
        weekdays = getResources().getString(R.string.call_for_hours);
      }

      weekdayHoursView.setText(weekdays);

      String weekends = branch.getWeekendHours();

      if(StringUtils.isNullOrEmpty(weekends)) {
        weekends = getResources().getString(R.string.call_for_hours);
      }

      weekendHoursView.setText(weekends);
    }
  }

  /**
   * Opens directions to or from the address of the branch.
   *
   * @param directionsTo true for directions to the branch, false for directions from it
   */
  private void openDirections(boolean directionsTo) {

    if(branch == null) {
      return;
    }

    Address to = null;
    Address from = null;

    // Only one endpoint is set, and the other is left null for IntentFactory.createDirectionsIntent to
    // handle.
    if(directionsTo) {
      to = branch.getAddress();
    } else {
      from = branch.getAddress();
    }

    Intent mapIntent = IntentFactory.createDirectionsIntent(from, to);

    if(mapIntent != null) {
      startActivity(mapIntent);
    }
  }

  /**
   * Shows the branch's address on a map.
   */
  private void openAddressInMap() {

    if(branch == null) {
      return;
    }

    Intent mapAddressIntent = IntentFactory.createMapIntent(branch.getAddress());

    if(mapAddressIntent != null) {
      startActivity(mapAddressIntent);
    }
  }

  @Override
  protected void configureToolbar(ToolbarConfig config) {
    config.setTitle(R.string.title_br_details);
  }

  /**
   * Sets the Branch object being displayed.
   */
  public void setBranch(Branch b) {

    branch = b;
  }

  @Override
  public void onClick(View v) {

    // Dispatches by view id. All four clickable views use this fragment as their listener.
    switch(v.getId()) {

      case R.id.addr_view:
        openAddressInMap();
        break;
      case R.id.dirs_to_btn:
        openDirections(true);
        break;
      case R.id.dirs_from_btn:
        openDirections(false);
        break;
      case R.id.phone_card:
        dialBranchPhone();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    if(savedInstanceState != null) {

      // Restored before onCreateView, so bindBranch sees the saved branch after the fragment is
      // recreated.
      branch = savedInstanceState.getParcelable(KEY_BRANCH);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // Inflation binds the UIOutlet views that are wired below.
    View view = inflateView(inflater, container, R.layout.page_branch_detail);

    phoneCard.setOnClickListener(this);
    addressView.setOnClickListener(this);
    directionsToButton.setOnClickListener(this);
    directionsFromButton.setOnClickListener(this);

    // Binding happens only here, so setBranch must come before the view is created for the branch
    // to appear.
    bindBranch();

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);

    // With no branch the key is left out, and onCreate then restores null.
    if(branch != null) {

      outState.putParcelable(KEY_BRANCH, branch);
    }
  }
}
