/*
 * Shows the account menu as a two-section list and sends each tap to the matching page. The
 * profile section always has two rows. The account-review section and its rows come from the
 * session user's hide flags. AccountMenuAdapter gives every row a fixed id from 0 to 5 whatever
 * its position, and onItemClick switches on that id. A non-empty toolbar action is run as an
 * all-orders search using the action name as search text.
 */
package app.screens;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager.OrderSearchInfo;
import com.welviro.oetouch.managers.OrderManager.OrderType;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

import app.adapter.SectionAdapter;
import app.navigation.PageId;
import menu.ActionMenuConfig.MenuKind;
import toolbar.ToolbarConfig;
import app.ui.TwoLineHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends ApplicationPage 
	implements AdapterView.OnItemClickListener {
	
	@UIOutlet(R.id.list_view) private ListView listView;
	
	/**
	 * Every order list opened from here includes hidden orders; searchText is null for menu taps
	 * and holds the action name for toolbar searches.
	 */
	private void openOrders(OrderType orderType, String searchText) {
		OrderSearchInfo sc = new OrderSearchInfo();
		sc.orderType = orderType;
		sc.showHidden = true;
        sc.searchText = searchText;

		OrderSearchFragment page = new OrderSearchFragment();
		// The search is set on the page before it is pushed, so the new page already has its
		// criteria.
		page.updateSearch(sc);
		getNavigator().pushPageFromCurrent(page);
	}

	private void openProfile() {
		getNavigator().pushPageFromCurrent(new ProfileFragment());
	}

    private void openArInquiry() {
        getNavigator().pushPageFromCurrent(new ArInquiryFragment());
    }

    //region Contract overrides

    @Override
    protected void configureToolbar(ToolbarConfig tbc) {
        // A null session user gets the standard menu; only a user who hides account review gets
        // the cart-only menu.
        User user = UserSessionManager.getUser();
        boolean cartOnly = (user != null && user.getHideAccountReview());
        tbc.setTitle(R.string.title_account);
        tbc.setMenu(cartOnly ? R.menu.cart_only : R.menu.standard);
        tbc.setMenuKind(MenuKind.Orders);
    }

    @Override public boolean handleAction(String actionName) {
		// Any non-empty action name is treated as search text across all order types, and the
		// return value reports whether it was handled.
		if (!StringUtils.isNullOrEmpty(actionName))
			openOrders(OrderType.All, actionName);
        return (!StringUtils.isNullOrEmpty(actionName));
	}

	//endregion

	//region Fragment overrides
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflateViewWithContentHost(inflater, container, R.layout.simple_list, R.id.content_host);
		AccountMenuAdapter adapter = new AccountMenuAdapter(getActivity());
		// The adapter is built in onCreateView, so the menu reflects the user's flags each time
		// the view is created.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return result;
	}
	
	@Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Switches on the id, not the position, because the adapter remaps account rows to fixed
        // ids, so rows hidden for this user do not shift the cases below.
        switch ((int)id) {
			case 0: // profile
				openProfile();
				break;
            case 1: // logout
                getNavigator().navigateToPage(PageId.Logout);
                break;
			case 2: // bids
				openOrders(OrderType.Bids, null);
				break;
			case 3: // open orders
				openOrders(OrderType.Open, null);
				break;
			case 4: // order history
				openOrders(OrderType.Invoices, null);
				break;
			case 5: // a/r inquiry
				openArInquiry();
				break;
		    default:
		        break;
        }
	}

	//endregion

	//region Account menu adapter
	
	private static class AccountMenuAdapter extends SectionAdapter {

		private Activity activity;
		private List<String> sectionTitles;
		private List<String> profileItems;
		private List<String> accountItems;

        /**
         * Child index of the history row in the account section, or -1 when history is hidden.
         */
        private int historyPosition = -1;
		/**
		 * Child index of the A/R inquiry row, or -1 when that row is hidden.
		 */
		private int arInquiryPosition = -1;
		
		public AccountMenuAdapter(Activity activity) {
			this.activity = activity;
			
			// initialize lists
			Resources res = activity.getResources();
			// Reads the hide flags straight from the session user, so it expects a non-null user
			// here.
			User user = UserSessionManager.getUser();
			sectionTitles = new ArrayList<String>();
			profileItems = new ArrayList<String>();
			accountItems = new ArrayList<String>();
			sectionTitles.add(res.getString(R.string.section_profile));
			profileItems.add(res.getString(R.string.acct_profile));
            profileItems.add(res.getString(R.string.acct_logout));
			// When account review is hidden, the second section and all its rows are left out, and
			// getSectionCount returns 1.
			if (!user.getHideAccountReview()) {
				sectionTitles.add(res.getString(R.string.section_acct_review));
				accountItems.add(res.getString(R.string.order_type_bids));
				accountItems.add(res.getString(R.string.order_type_open));
				if (!user.getHideHistory()) {
                    historyPosition = accountItems.size();
					accountItems.add(res.getString(R.string.order_type_inv));
                }
				if (!user.getHideARInquiry()) {
					// With history shown, history sits at 2 and A/R at 3. With history hidden,
					// historyPosition is -1 and A/R takes the next free index, 2.
					arInquiryPosition = (historyPosition > 0) ? historyPosition + 1 : accountItems.size();
					accountItems.add(res.getString(R.string.ar_inq));
				}
			}
		}

		@Override public Object getSectionHeader(int sectionIndex) {
		    return sectionTitles.get(sectionIndex);
		}

		@Override public View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
			String title = (String) getSectionHeader(sectionIndex);
			TwoLineHolder holder;
			
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
				
				holder = new TwoLineHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TwoLineHolder) convertView.getTag();
			}
			
			holder.title.setText(title);
			return convertView;
		}

		/**
		 * Sections past the account section have no rows, so null is returned.
		 */
		@Override public Object getChildItem(ItemPosition pos) {
		    switch (pos.section) {
		        case 0: // profile
		            return profileItems.get(pos.childIndex);
		        case 1: // account
		            return accountItems.get(pos.childIndex);
		        default:
		            return null;
		    }
		}

		/**
		 * Profile rows keep their index as id (0 profile, 1 logout). Account rows map to 2 to 5.
		 * For example, with history hidden and A/R shown, child 2 equals arInquiryPosition and
		 * gets id 5, while child 0 becomes 0+2=2 for bids.
		 */
		@Override public long getChildId(ItemPosition pos) {
			long id = -1;
			if (pos.section == 0) {
				// profile
				id = pos.childIndex;
			} else {
				// account
				id = pos.childIndex;
                if (id == historyPosition) { // order history
                    id = 4;
                } else if (id == arInquiryPosition) { // a/r inquiry
					id = 5;
				} else {
					id += 2;
				}
			}
			return id;
		}

		@Override public View getChildView(ItemPosition pos, View convertView, ViewGroup parent) {
			String text = (String) getChildItem(pos);
			// The recycled view is the TextView root of simple_list_item, so it is cast and reused
			// directly.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				tv = (TextView) inflater.inflate(R.layout.simple_list_item, parent, false);
			}
			tv.setText(text);
			
			return tv;
		}

		/**
		 * Must agree with getChildItem, or the list would ask for rows that do not exist.
		 */
		@Override public int getSectionSize(int sectionIndex) {
			switch (sectionIndex) {
				case 0: // profile
				    return profileItems.size();
				case 1: // account
				    return accountItems.size();
				default:
				    return 0;
			}
		}

        @Override public int getSectionCount() {
		    return sectionTitles.size();
		}
		
	}

	//endregion
	
}
