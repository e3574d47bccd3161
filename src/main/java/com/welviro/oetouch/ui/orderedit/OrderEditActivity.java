package com.welviro.oetouch.ui.orderedit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import app.orderedit.OrderEditState;
import app.screens.ShipInfoFragment;
import app.orderedit.OrderEditFragment;

import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.NavigationActivity;
import com.inlinelectric.oetouch.R;

public class OrderEditActivity extends NavigationActivity {
  private OrderEditState presenter;

  @Override
  protected void onSetupContent(Bundle savedInstanceState) {
    super.onSetupContent(savedInstanceState);
    setContentView(R.layout.activity_main);

    // configure toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
    setSupportActionBar(toolbar);

    // register navigator
    getNavigator().setContainerId(R.id.content_frame);

    // create presenter to hold order
    presenter = new OrderEditState();

    // Start page and order load only on first creation; afterwards the navigator and presenter
    // restore their own state.
    if(savedInstanceState == null) {

      ApplicationPage startDestination;
      
      // if approving a bid, start on the shipping info page
      if (getIntent().getBooleanExtra("bid_approval", false)) {
        // Bid approval skips the edit page and opens shipping info, which reads the approving_bid
        // argument.
        startDestination = new ShipInfoFragment();

        // also pass approval flag so fragment can read
        Bundle args = new Bundle();
        args.putBoolean("approving_bid", true);
        startDestination.setArguments(args);
      } else {
        // otherwise start with the order edit page
        startDestination = new OrderEditFragment();
      }

      getNavigator().setRootPage(startDestination);

      // retrieve order to edit from caller
      OrderRelease payload = getIntent().getParcelableExtra("order_to_edit");
      // The payload comes from the launching intent; nothing here handles a missing extra.
      presenter.loadRelease(payload);
    } else {
      // Presenter is created fresh on every pass, so its order comes back only through the state
      // saved in onSaveInstanceState.
      presenter.restoreState(savedInstanceState);
    }
  }

  public OrderEditState getPresenter() {
    return presenter;
  }

  /** Finishes the activity with an OK result. */
  public void finishWithResult() {
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    presenter.saveState(state);
  }
}
