package app.screens;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.BranchAvail;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;
import intents.IntentFactory;
import app.data.BranchAvailLoader;
import app.ui.ShipToHolder;
import app.ui.list.ItemAdapter;
import app.util.ProductDisplay;
import toolbar.ToolbarConfig;

import java.util.List;

/**
 * Branch availability screen
 */
public class BranchAvailFragment extends ApplicationPage implements ItemAdapter.ViewBinder<BranchAvail>,
  LoaderManager.LoaderCallbacks<List<BranchAvail>> {

  private static final String KEY_PRODUCT_ID  = "product_id";

  private ItemAdapter<BranchAvail> adapter;
  private String preferredBranchId;
  private String productId;
  @UIOutlet(R.id.list_view)
  private ListView listView;
  @UIOutlet(R.id.title_view)
  private TextView titleView;

  /**
   * Dials a phone number
   */
  private class PhoneClickListener implements View.OnClickListener {

    private String phone;

    /**
     * Constructs a new PhoneClickListener
     *
     * @param phone the phone number to call when the button is clicked
     */
    public PhoneClickListener(String phone) {

      this.phone = phone;
    }

    @Override
    public void onClick(View v) {

      dialNumber(phone);
    }
  }

  /** Dials the given phone number */
  private void dialNumber(String phoneNumber) {

    if(StringUtils.isNullOrEmpty(phoneNumber)) {
      return;
    }

    Intent phoneIntent = IntentFactory.createDialIntent(getActivity(), phoneNumber);

    if(phoneIntent != null) {
      startActivity(phoneIntent);
    }
  }

  /**
   * Simple factory wrapper to keep ItemAdapter from complaining about super's unchecked assignment
   * when we instantiate and return it.
   */
  @SuppressWarnings("unchecked")
  private ItemAdapter<BranchAvail> createAdapter() {
    return new ItemAdapter(getActivity(), R.layout.list_item_branch, this);
  }

  /**
   * Returns a value indicating whether the specified BranchAvail is bound to the
   * currently-logged-in-user as their preferred branch.
   * @param avail A BranchAvail to examine.
   * @return True if the specified BranchAvail is for a branch owned by the current user.
   */
  private boolean isPreferredBranch(BranchAvail avail) {

    // Null-safe, so a user with no default branch never matches any row.
    return (preferredBranchId != null) && (preferredBranchId.equals(avail.getBranch()));
  }

  @Override
  protected void configureToolbar(ToolbarConfig toolbar) {

    // Sets the action bar title
    toolbar.setTitle(R.string.title_product_detail);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<BranchAvail>> loader,
                             List<BranchAvail> data) {

    if (NovoLoader.getError(loader) != null) {

      getContentHost().showError();
    } else {

      BranchAvail userBranch = null;

      // If the current user has an identified branch, we want that to be first in the list...
      for (BranchAvail current : data) {

        if (isPreferredBranch(current)) {

          userBranch = current;
          break;
        }
      }

      if (userBranch != null) {

        // ...so if the branch is identified, remove it and reinsert it at index 0.
        data.remove(userBranch);
        data.add(0, userBranch);
      }

      // The adapter is attached again before the items are set, so the list shows the reordered
      // data.
      listView.setAdapter(adapter);
      adapter.setItems(data);
      getContentHost().showContent();
    }
  }

  @NonNull
  @Override
  public Loader<List<BranchAvail>> onCreateLoader(int id, Bundle args) {

    Loader<List<BranchAvail>> loader;

    // With no product id an empty list loader is used, and no loading state is shown because
    // nothing will be fetched.
    if(StringUtils.isNullOrEmpty(productId)) {

      loader = NovoLoader.emptyListLoader(getContext());
    } else {

      loader = BranchAvailLoader.loadBranchAvail(getActivity(), productId);
      getContentHost().showLoading();
    }

    return loader;
  }

  /**
   * Sets the ID of the product to use for lookups
   *
   * @param productId the productId to load branch availabilities
   */
  public void setProductId(String productId) {

    this.productId = productId;
  }

  @Override
  public void bindView(View v, BranchAvail branch, boolean dropDownInflated) {

    ShipToHolder holder = ShipToHolder.getShipToHolder(v);
    Resources r = getResources();
    Address address = branch.getAddress();

    // Add a star before the default branch name
    String branchName = branch.getName();
    boolean isPreferred = isPreferredBranch(branch);

    if(isPreferred) {

      // The star prefix only changes display text. The match itself is by branch id.
      branchName = '*' + branchName;
    }

    holder.nameView.setText(branchName);
    holder.qtyView.setText(ProductDisplay.formatAvailability(branch.getAvailQty(),
      branch.getAvailUom(), branch.getAvailDate(), null, getActivity()));

    // The address is assumed non-null, and an empty one hides the line instead of showing blank
    // separators.
    if(address.isEmpty()) {

      holder.addressLine1View.setVisibility(View.GONE);
    } else {

      holder.addressLine1View.setVisibility(View.VISIBLE);
      holder.addressLine1View.setText(r.getString(R.string.single_line_addr,
        address.getAddressLine1(), address.getLocality(), address.getRegion(),
        address.getPostalCode()));
    }

    holder.addressLine2View.setVisibility(View.GONE);

    holder.defaultBranchView.setVisibility(isPreferred ? View.VISIBLE : View.GONE);

    String phone = branch.getPhone();

    if(StringUtils.isNullOrEmpty(phone)) {

      // Rows are recycled, so both branches must set visibility on every bind.
      holder.phoneButton.setVisibility(View.GONE);
    } else {

      holder.phoneButton.setVisibility(View.VISIBLE);
      holder.phoneButton.setText(phone);
      holder.phoneButton.setOnClickListener(new PhoneClickListener(phone));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedState) {

    super.onActivityCreated(savedState);
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The product id comes back from saved state, because setProductId is not called again after
    // recreation.
    if(savedInstanceState != null) {

      productId = savedInstanceState.getString(KEY_PRODUCT_ID);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflateViewWithContentHost(inflater, container, R.layout.simple_titled_list,
      R.id.content_host);

    titleView.setText(R.string.title_branch_avail);

    adapter = createAdapter();
    listView.setAdapter(adapter);

    // Set up content host info
    ContentHost host = getContentHost();
    host.setEmptyCaption(R.string.no_branches_found);
    host.setEmptyImage(R.drawable.ic_branches_empty);
    host.setErrorCaption(R.string.msg_branches_error);
    host.setContentSource(adapter);

    User user = UserSessionManager.getUser();

    if (user != null) {

      AuthBranch userBranch = user.getDefaultBranch();

      if (userBranch != null) {

        // The preferred branch is read before the loader callbacks run, and onActivityCreated
        // follows onCreateView, so the reordering in onLoadFinished can see it.
        preferredBranchId = userBranch.getId();
      }
    }

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle out) {

    super.onSaveInstanceState(out);

    if(productId != null) {
      out.putString(KEY_PRODUCT_ID, productId);
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<BranchAvail>> loader) {
    getContentHost().showContent();
    adapter.setItems(null);
  }
}
