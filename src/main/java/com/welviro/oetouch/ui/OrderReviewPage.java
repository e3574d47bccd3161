/*
 * Shows the cart as an order for review, with a ship-to row and the order lines in a two-section
 * list, and sends it either as an order or as an approval request. When the activity is created
 * the cart is refreshed as task 5. When that succeeds, loader 0 delivers an OrderSubmittal, which
 * setSubmittal stores and pushes into CheckoutAdapter. Submitting runs task 1 (order) or task 4
 * (approval) depending on the user's approval flag; success in either clears the cart as task 2,
 * after which the page opens the order detail or goes home. Checked lines are removed as task 3,
 * asking for confirmation when every cart item would go.
 */
package com.welviro.oetouch.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.adapter.SectionAdapter;
import app.data.SettingsStore;
import app.navigation.PageId;
import analytics.OrderSubmitNotifier;
import app.screens.CheckoutAddressFragment;
import app.screens.ItemCommentFragment;
import toolbar.ToolbarConfig;
import app.ui.CustomerHolder;
import app.ui.OrderLineHolder;
import app.ui.ProductHolder;
import app.ui.TwoLineHolder;
import app.util.LongListBundle;
import app.util.NumberFormats;
import image.cache.ImageDisplayer;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.ApprovalRequest;
import com.welviro.oetouch.model.ApprovalRequestSubmittal;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderConfirmation;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own listener for clicks, list taps, the submittal loader, task completions, dialog
 * choices and the delete action mode, so every callback below reads and writes the same submittal,
 * adapter and sorted fields.
 */
public class OrderReviewPage extends ApplicationPage implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<OrderSubmittal>,
				TaskManager.TaskManagerCallbacks, OptionDialog.OptionSelectedListener, CheckableActionListView.OnCheckableActionListener
{

	@UIOutlet(R.id.list_view)
	private CheckableActionListView listView;

	@UIOutlet(R.id.submit_btn)
	private FloatingActionButton submitButton;

	/**
	 * Pixel size of the product image in each line row, computed from 64dp in onCreateView and
	 * handed to every ReviewLineHolder.
	 */
	private int rowIconSize;

	private CheckoutAdapter adapter;

	/**
	 * Order currently on screen, set only through setSubmittal; null until the loader delivers and
	 * again after a loader reset, which every reader below checks for.
	 */
	private OrderSubmittal submittal;

	/**
	 * When true the adapter orders lines by worst availability; set by tapping the total header
	 * and carried across state saves under the key "sorted".
	 */
	private boolean sorted;


	/**
	 * Click handler for a line's note area that opens the comment editor for the line it was built
	 * with.
	 */
	private class CheckToggleListener implements View.OnClickListener
	{
		private final OrderLine line;

		private CheckToggleListener(OrderLine data)
		{
			line = data;
		}

		@Override
		public void onClick(View v)
		{
			final ToggleButton tb = (ToggleButton)v;
			// A ToggleButton has already flipped its own state before onClick runs, so flipping it
			// back leaves the check state as it was and the tap only opens the editor.
			tb.setChecked(!tb.isChecked());

			editLine(line);
		}
	}

	/**
	 * Pairs a line with its original list index so lines can be sorted by availability while
	 * keeping their original order within each availability value.
	 */
	private static class SortableLine implements Comparable<SortableLine>
	{
		public final int position;

		public final int availType;

		public final OrderLine line;


		public SortableLine(int pos, OrderLine line)
		{
			this.position = pos;
			this.availType = line.getAvailType();
			this.line = line;
		}


		@Override
		public int compareTo(@NonNull SortableLine sortableLine)
		{
			// Arguments are swapped, so higher availType values sort first; ties fall back to
			// ascending position, e.g. types [1,4,2] at positions 0,1,2 sort to 4(pos 1), 2(pos
			// 2), 1(pos 0).
			int c = compareInts(sortableLine.availType, availType);

			if (c == 0)
				return compareInts(position, sortableLine.position);
			else
				return c;
		}


		private int compareInts(int i1, int i2)
		{
			if (i1 > i2)
				return 1;
			else if (i2 > i1)
				return -1;
			else
				return 0;
		}
	}

	/**
	 * Section 0 holds the single ship-to row and section 1 holds the order lines from items;
	 * maxAvailType, gathered while rebuilding items, drives the total header's colour and warning
	 * icon.
	 */
	private class CheckoutAdapter extends SectionAdapter
	{
		private LayoutInflater inflater;
		private List<SortableLine> items;
		private int maxAvailType;


		public CheckoutAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
			this.items = new ArrayList<>();

			// submittal is usually still null when the adapter is built in onCreateView, so this
			// starts with an empty line section until the loader fills it.
			rebuildItems();
		}


		private View createCommentView(String html, View convert, ViewGroup parent)
		{
			if (convert == null)
				convert = inflater.inflate(R.layout.list_item_cart_ord_cmt, parent, false);

			TextView tvNote = convert.findViewById(R.id.cmt_desc_view);

			if (tvNote != null)
				tvNote.setText(html);

			return convert;
		}

		/**
		 * Builds a fresh Customer on each call with the selected ship-to's id and name, taking the
		 * address from the loaded submittal when there is one and otherwise from the ship-to
		 * itself.
		 */
		private Customer buildShipToCustomer()
		{
			Customer selected = UserSessionManager.getSelectedShipTo();
			Customer item = new Customer();

			item.setCustomerId(selected.getCustomerId());
			item.setName(selected.getName());

			if (submittal != null)
				item.setAddress(submittal.getShippingAddress());
			else
				item.setAddress(selected.getAddress());

			return item;
		}

		/**
		 * Reuses the holder kept in the row's tag, so each row inflates and builds its
		 * ReviewLineHolder only once; distinct view types keep comment and customer rows from
		 * being handed in here.
		 */
		private View createLineView(ItemPosition pos, View convert, ViewGroup parent)
		{
            ReviewLineHolder holder;

			if (convert == null)
			{
				convert = inflater.inflate(R.layout.list_item_review_item, parent, false);

				// Extended price is shown, so each row's price reflects the line's quantity as
				// well as the unit price.
				holder = new ReviewLineHolder(convert, getPresenter(), rowIconSize, ProductHolder.PriceMode.ExtendedPrice);
				convert.setTag(holder);
			}
			else
				holder = (ReviewLineHolder)convert.getTag();

			holder.bind((OrderLine)getChildItem(pos));

			return convert;
		}

		private View createCustomerView(ItemPosition pos, View convert, ViewGroup parent)
		{
			if (convert == null)
				convert = inflater.inflate(R.layout.list_item_customer, parent, false);

			CustomerHolder holder = CustomerHolder.getCustomerHolder(convert);

			// Also runs when a recycled row is reused, so the holder's display options are set
			// again before every bind.
			holder.configure(CustomerHolder.NameStyle.Plain, false, false, true);
			holder.bind((Customer)getChildItem(pos));

			return convert;
		}

		/**
		 * Resets maxAvailType to 0 before scanning, so an empty or null submittal leaves the
		 * header colour at app_primary and hasLinesNotFullyInStock() returns false. Positions are
		 * recorded before any sort so they can break ties.
		 */
		private void rebuildItems()
		{
			maxAvailType = 0;
			items.clear();

			int i = 0;

			if ((submittal != null) && CollectionUtils.hasItems(submittal.getOrderLines()))
			{
				for (OrderLine line : submittal.getOrderLines())
				{
					maxAvailType = Math.max(maxAvailType, line.getAvailType());
					items.add(new SortableLine(i++, line));
				}
			}

			// Sorting only reorders items; each SortableLine keeps its original index, so flipping
			// sorted back to false restores the loaded order.
			if (sorted)
				Collections.sort(items);
		}


		@Override
		public int getSectionCount()
		{
			return 2;
		}

		@Override
		public int getSectionSize(int section)
		{
			switch (section)
			{
				case 0:
					return 1;

				case 1:
					return items.size();

				default:
					return 0;
			}
		}

		@Override
		public Object getSectionHeader(int section)
		{
			// With pricing hidden the line header shows a fixed label instead of the order total;
			// a null submittal shows a total of 0.0.
			Resources res = getResources();

			switch (section)
			{
				case 0:
					return res.getString(R.string.section_ship_addr);

				case 1:
					SalespersonSettings settings = SettingsStore.loadSettings(getContext());

					if (settings.isHidePricing())
						return res.getString(R.string.hidden_price_label);

                    double orderTotal = (submittal != null) ? submittal.getOrderTotal() : 0.0d;

					String total = NumberFormats.formatCurrency(orderTotal);

					return res.getString(R.string.section_order_total, total);

				default:
					return null;
			}
		}

		@Override
		public View getSectionView(int section, View convertView, ViewGroup parent)
		{
			String title = (String)getSectionHeader(section);

			TwoLineHolder holder;

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
				holder = new TwoLineHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (TwoLineHolder)convertView.getTag();

            // Ship-to header always stays app_primary with no icon; the line header turns green
            // when the worst line is type 1, orange with the warning icon for 2 or 3, red with the
            // icon for 4, and stays app_primary for 0 or any other value.
            boolean accent = false;
			int bgColor = R.color.app_primary;

			if (section != 0)
			{
				switch (maxAvailType)
				{
					case 1:
                        accent = false;
						bgColor = R.color.green_text;
						break;

					case 2:
					case 3:
                        accent = true;
						bgColor = R.color.orange_text;
						break;

					case 4:
                        accent = true;
						bgColor = R.color.red_text;
						break;
				}
			}
			
			holder.title.setText(title);
			holder.title.setBackgroundColor(UIUtils.getColor(getContext(), bgColor));

			holder.icon.setVisibility(accent ? View.VISIBLE : View.GONE);
			holder.icon.setImageResource(R.drawable.ic_warning);

			return convertView;
		}

		/**
		 * Section 0 returns a freshly built ship-to Customer each time, section 1 returns the
		 * OrderLine at the possibly sorted index.
		 */
		@Override
		public Object getChildItem(ItemPosition pos)
		{
			switch (pos.section)
			{
				case 0:
					return buildShipToCustomer();

				case 1:
					return items.get(pos.childIndex).line;

				default:
					return null;
			}
		}

		/**
		 * These ids drive onItemClick: nonstock lines and any position outside the known cases get
		 * -2, which onItemClick does not handle, so tapping them does nothing.
		 */
		@Override
		public long getChildId(ItemPosition pos)
		{
			if (pos.childIndex == -1)
				return -1;

			if ((pos.section == 0) && (pos.childIndex == 0))
				return 1;

			if (pos.section == 1)
			{
				OrderLine line = (OrderLine)getChildItem(pos);

				if (line.isOrderCommentLine())
					return 3;

				if (line.isNonstockLine())
					return -2;
				else
					return 2;
			}
			else
				return -2;
		}

		@Override
		public View getChildView(ItemPosition pos, View convert, ViewGroup parent)
		{
            View view = null;

			switch (pos.section)
			{
				case 0:
					view = createCustomerView(pos, convert, parent);
                    break;

				case 1:
					final OrderLine line = (OrderLine)getChildItem(pos);

					if ((line != null) && line.isOrderCommentLine())
						view = createCommentView(line.getProductDescription(), convert, parent);
					else
						view = createLineView(pos, convert, parent);

					break;
			}

			return view;
		}

		/**
		 * Must match the three values getChildViewType returns: 0 ship-to, 1 product line, 2 order
		 * comment line.
		 */
		@Override
		public int getChildViewTypeCount()
		{
			return 3;
		}

		@Override
		public int getChildViewType(ItemPosition pos)
		{
			if (pos.section == 0)
				return 0;

			OrderLine line = (OrderLine)getChildItem(pos);

			if ((line != null) && line.isOrderCommentLine())
				return 2;
			else
				return 1;
		}

		/**
		 * Rebuilds items before notifying so section sizes and maxAvailType match the current
		 * submittal and sorted flag when the list asks for rows.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			rebuildItems();

			super.notifyDataSetChanged();
		}

		/**
		 * True when any line has an availability type above 1, i.e. anything other than fully in
		 * stock (1) or no value (0).
		 */
		public boolean hasLinesNotFullyInStock()
		{
			return (maxAvailType > 1);
		}

	}

	/**
	 * Order line row that adds availability details, a required-product look for child lines, and
	 * the note-tap editor on top of OrderLineHolder.
	 */
	private class ReviewLineHolder extends OrderLineHolder
	{
        @UIOutlet(R.id.checked_indicator)
        private View checkedIndicator;
        private View rowView;

		@Override
		public void bind(OrderLine line)
		{
			super.bind(line);

            // The availability text shows only for types 1 to 4 with a non-empty comment; any
            // other type keeps black text and no icon, and is hidden.
            int iconRes = 0;
            int colorRes = android.R.color.black;
            int avail = line.getAvailType();
			boolean comment = true;

            switch (avail)
			{
                case 1:
                    iconRes = R.drawable.ic_instock;
                    colorRes = R.color.green_text;
					break;

                case 2:
                case 3:
                    iconRes = R.drawable.ic_partialstock;
                    colorRes = R.color.orange_text;
					break;

                case 4:
                    iconRes = R.drawable.ic_outofstock;
                    colorRes = R.color.red_text;
					break;

				default:
                    comment = false;
					break;
			}

			String availComment = line.getAvailComment();

            if (StringUtils.isNullOrEmpty(availComment))
				comment = false;

            availabilityView.setVisibility(comment ? View.VISIBLE : View.GONE);
            availabilityView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            availabilityView.setTextColor(UIUtils.getColor(getContext(), colorRes));

			availabilityView.setText(availComment);
            availabilityView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // Lines with a parent line item get the required-product background and a hidden,
            // disabled check indicator; openProductDetail also opens these read-only.
            if (line.getParentLineItemId() != null)
            {
                rowView.setBackgroundColor(UIUtils.getColor(getContext(), R.color.required_prod));

                if (checkedIndicator != null)
                {
                    checkedIndicator.setEnabled(false);

                    checkedIndicator.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                // Recycled rows may have shown a child line before, so both the background and the
                // indicator are reset here for top-level lines.
                rowView.setBackgroundColor(UIUtils.getColor(getContext(), android.R.color.white));

                if (checkedIndicator != null)
                {
                    checkedIndicator.setEnabled(true);

                    checkedIndicator.setVisibility(View.VISIBLE);
                }
            }

			setNoteClickListener(new CheckToggleListener(line));
		}


        private ReviewLineHolder(View v, ImageDisplayer imageLoader, int iconSize, ProductHolder.PriceMode priceMode)
        {
            super(v, imageLoader, iconSize, priceMode);

            // Kept so bind can colour the whole row, not only the views the base holder binds.
            rowView = v;

            setNoteVisible(true);
        }

	}


    /**
     * Only a signed-in user whose order approval flag is Boolean.TRUE routes submission to
     * approval; a null user or any other value submits the order directly.
     */
    private boolean isApprovalRequired()
	{
		User user = UserSessionManager.getUser();

        return (user != null) && (user.getUseOrderApproval() == Boolean.TRUE);
	}

	/**
	 * Positions from the action mode are mapped to cart ids; when they cover the whole cart a
	 * confirmation dialog asks first, e.g. with 3 items and all 3 checked, while 2 checked are
	 * removed at once. An empty selection does nothing.
	 */
	private void deleteCheckedLines(List<Integer> checked)
	{
		if (checked.size() == 0)
            return;

        List<Long> toDelete = new ArrayList<>();

        for (Integer pos : checked)
        {
            OrderLine line = (OrderLine)adapter.getItem(pos);

            if (line != null)
                toDelete.add(line.getCartId());
        }

        if (toDelete.size() == CartManager.getItemCount())
		{
			OptionDialog dlg = OptionDialog.showConfirmDialog(getFragmentManager(), -1,
                    R.string.msg_checkout_rem_all, "delete_all");

			dlg.setOnOptionSelectedListener(this);

			// Ids travel in the dialog's extra data so onOptionSelected can read them back after
			// the user answers.
			LongListBundle.putLongList("to_delete", toDelete, dlg.getExtraData());
		}
		else
			removeFromCart(toDelete);
	}

	/**
	 * Order comment lines open the editor for the cart-level comment; other lines open it for that
	 * item's comment with its current text.
	 */
	private void editLine(OrderLine line)
	{
		long cartId = line.getCartId();
		String desc = line.getProductDescription();
		String comment = line.getProductComment();

		ItemCommentFragment cmtPage = new ItemCommentFragment();

		if (line.isOrderCommentLine())
			cmtPage.setCartComment(cartId, desc);
		else
			cmtPage.setCartItemComment(cartId, desc, comment);

		getNavigator().pushPageFromCurrent(cmtPage);
	}

	private void editShippingAddress()
	{
        CheckoutAddressFragment cap = new CheckoutAddressFragment();
		getNavigator().pushPageFromCurrent(cap);
	}

	/**
	 * On success notifies the approval request and clears the cart as task 2; on failure the
	 * submit button comes back so the user can retry.
	 */
	private void onApprovalSubmitted(NovoTaskResult result)
	{
		clearRetainedProgress();

		if (result.succeeded())
		{
			ApprovalRequest areq = (ApprovalRequest)result.getValue();
			String approvalId = areq.getApprovalId();

			notifyApproval(approvalId);

			NovoTask task = CartManager.clearCart();
			getTaskManager().startTask(task, 2);
		}
		else
		{
            submitButton.show();

			OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_approval_fail);
		}
	}

	/**
	 * For approval the cart clear leads home with a success toast; otherwise the OrderConfirmation
	 * attached by onOrderSubmitted is read from the task's extra data.
	 */
	private void onCartCleared(NovoTaskResult result)
	{
		if (isApprovalRequired())
		{
			getNavigator().navigateToPage(PageId.Home);
			Toast.makeText(getActivity(), R.string.msg_approval_success, Toast.LENGTH_LONG).show();
		}
		else
		{
			OrderConfirmation conf = (OrderConfirmation)result.getExtraData();
			openOrderConfirmation(conf);
		}
	}

	/**
	 * After a removal succeeds, an empty cart sends the user home; a failure shows the task's
	 * error under the cart update title.
	 */
	private void onCartUpdated(NovoTaskResult result)
	{
		if (result.succeeded())
		{
			if (CartManager.getItemCount() == 0)
				getNavigator().navigateToPage(PageId.Home);
		}
		else
			OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_cart_upd_error, result.getError());
	}

	/**
	 * On success the cart is cleared as task 2, and the confirmation rides along as extra data.
	 * onCartCleared reads it back from there to open the order page.
	 */
	private void onOrderSubmitted(NovoTaskResult result)
	{
		clearRetainedProgress();

		if (result.succeeded())
		{
			OrderConfirmation conf = (OrderConfirmation)result.getValue();
			OrderSubmitNotifier.notifyOrderSubmitted(conf.getOrderReleaseId(), submittal, getContext());

			NovoTask task = CartManager.clearCart();
			task.setExtraData(conf);
			getTaskManager().startTask(task, 2);
		}
		else
		{
            submitButton.show();
			OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_submit_error, result.getError());
		}
	}

	/**
	 * Only a successful refresh starts loader 0, so the submittal shown is read after the cart is
	 * up to date.
	 */
	private void onCartLoaded(NovoTaskResult result)
	{
		clearRetainedProgress();

		if (result.succeeded())
			getLoaderManager().initLoader(0, null, this);
		else
			OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_cart_upd_error, result.getError());
	}


	/**
	 * A null confirmation just goes back. An order type starting with 'B' opens as a bid, and
	 * anything else, including null or empty, opens as an open order.
	 */
	private void openOrderConfirmation(OrderConfirmation conf)
	{
		if (conf == null)
		{
			getNavigator().goBack();
			return;
		}

		OrderManager.OrderType ordType = OrderManager.OrderType.Open;
		String os = conf.getOrderType();

		if (!StringUtils.isNullOrEmpty(os) && (os.charAt(0) == 'B'))
            ordType = OrderManager.OrderType.Bids;

        OrderDetailFragment orderPage = new OrderDetailFragment();
		orderPage.setOrderArgs(conf.getOrderId(), conf.getOrderReleaseId(), ordType, true);

		getNavigator().pushPage(orderPage);
	}

	/**
	 * Child lines (with a parent line item id) open read-only, matching their disabled check
	 * indicator in the list.
	 */
	private void openProductDetail(OrderLine line)
	{
		ProductDetailPage.CartItemInfo item = new ProductDetailPage.CartItemInfo();

		item.lineId = line.getCartId();
		item.quantity = (int)line.getOrderQuantity();
		item.uom = line.getOrderUom();
		item.readOnly = line.getParentLineItemId() != null;

        ProductDetailPage detailPage = new ProductDetailPage();

		detailPage.setProductArgs(line.getProductId(), null, item);
		detailPage.setOrigin(ProductDetailPage.Origin.Checkout);

		getNavigator().pushPageFromCurrent(detailPage);
	}

	/**
	 * Null or empty id lists start no task; otherwise removal runs as task 3.
	 */
	private void removeFromCart(List<Long> ids)
	{
		if (CollectionUtils.isEmpty(ids))
			return;

		NovoTask task = CartManager.removeItems(ids);
		getTaskManager().startTask(task, 3);
	}

	/**
	 * Every submittal change, including null from a loader reset, refreshes the adapter so
	 * sections, total and header colour follow it.
	 */
	private void setSubmittal(OrderSubmittal submittal)
	{
		this.submittal = submittal;

        if (adapter != null)
            adapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when no submittal is loaded; otherwise hides the submit button until
	 * onApprovalSubmitted reports back.
	 */
	private void submitForApproval()
	{
		if (submittal != null)
		{
			setRetainedProgress(R.string.msg_submitting);

			submitButton.hide();

			ApprovalRequestSubmittal req = ApprovalRequestSubmittal.fromOrderSubmittal(submittal);
			NovoTask task = OrderManager.orderApprovalTask(req);
			getTaskManager().startTask(task, 4);
		}
	}

	/**
	 * Submits a copy holding only non-zero lines, so an order whose lines are all zero quantity
	 * stops here with a message instead of being sent.
	 */
	private void submitOrder()
	{
		if (submittal == null)
			return;

		OrderSubmittal req = submittal.copyNonZeroLines();

		if (!CollectionUtils.hasItems(req.getOrderLines()))
		{
			OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_no_items);
			return;
		}

		setRetainedProgress(R.string.msg_submitting);

		// Bid follow-up date and notes are cleared on non-bid orders so only bids carry them.
		if (!req.isBid())
		{
			req.setBidFollowupDate(null);
			req.setBidFollowupNotes(null);
		}

		// Hidden while the request runs so it cannot be sent twice; onOrderSubmitted shows it
		// again on failure.
		submitButton.hide();

		NovoTask task = OrderManager.submitOrderTask(req);
		getTaskManager().startTask(task, 1);
	}

	/**
	 * Called only after a successful approval task; reads the ship branch from the submittal that
	 * was submitted.
	 */
	private void notifyApproval(String approvalId)
	{
		String shipBranch = submittal.getShipBranch();

		OrderSubmitNotifier.notifyApprovalRequested(approvalId, submittal, shipBranch, getContext());
	}


	@Override
	protected void configureToolbar(ToolbarConfig config)
	{
		config.setTitle(R.string.title_review_order);
	}

	/**
	 * Only the "delete_all" confirmation is handled, and only a YES answer removes the saved ids.
	 */
	@Override
	public void onOptionSelected(OptionDialog dlg, String tag, OptionDialog.OptionKind option)
	{
		if ("delete_all".equals(tag))
		{
            if (option == OptionDialog.OptionKind.YES)
			{
				List<Long> toDelete = LongListBundle.getLongList("to_delete", dlg.getExtraData());
				removeFromCart(toDelete);
			}
		}
	}

	@NonNull
	@Override
	public Loader<OrderSubmittal> onCreateLoader(int id, @Nullable Bundle args)
	{
        return OrderManager.orderSubmittalLoader(getActivity());
	}

	/**
	 * Callbacks must be registered before starting task 5 so its completion reaches
	 * onTaskFinished.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getTaskManager().initManagerCallbacks(this);

		showLoading();

		NovoTask task = CartManager.refresh(true);
		getTaskManager().startTask(task, 5);
	}

    @Override
	public boolean onCheckableActionClick(@MenuRes int menuId, List<Integer> checked)
	{
        if (menuId == R.id.menu_delete)
		{
			deleteCheckedLines(checked);
			return true;
		}

		return false;
	}

	/**
	 * Returning false leaves the delete menu as it is for any selection.
	 */
	@Override
	public boolean onPrepareCheckableAction(Menu menu, List<Integer> checked)
	{
        return false;
    }

    @Override
	public void onCheckableActionsDismissed()
	{
	}

	/**
	 * Submission path is chosen at tap time, so a change to the user's approval flag is picked up
	 * on the next tap.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.submit_btn)
		{
            if (isApprovalRequired())
				submitForApproval();
			else
				submitOrder();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflateView(inflater, container, R.layout.page_checkout_review);

        // Sorting is off for a new page and restored from the saved state otherwise, before the
        // adapter builds its items.
        sorted = false;

        if (savedInstanceState != null)
            sorted = savedInstanceState.getBoolean("sorted");

        rowIconSize = UIUtils.dpToPixels(64, getContext());

        adapter = new CheckoutAdapter(inflater);

        listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Long-press selection shows the delete menu, and onCheckableActionClick receives the
		// checked positions.
		listView.configureCheckableActions(R.menu.delete_item_context, this);

		submitButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// ids come from getChildId: -1 header, 1 ship-to row, 2 product line, 3 order comment line
		switch ((int)id)
		{
			// A header tap sorts only when it is the line section's header and some line is not
			// fully in stock; the flag stays set afterwards.
			case -1:
				SectionAdapter.ItemPosition pos = adapter.getItemPosition(position);

				if ((pos.section == 1) && adapter.hasLinesNotFullyInStock())
				{
					sorted = true;
					adapter.notifyDataSetChanged();

					OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_review_items);
				}
				break;

			case 1:
				editShippingAddress();
				break;

			case 2:
				final OrderLine line = (OrderLine)adapter.getItem(position);

                if (line != null)
					openProductDetail(line);
				break;

            case 3:
				final OrderLine comment = (OrderLine)adapter.getItem(position);

                if (comment != null)
					editLine(comment);
				break;
		}
	}

	/**
	 * Saves sorted so a recreated page keeps the availability order.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean("sorted", sorted);
	}

	@Override
	public void onTaskFinished(int taskId, NovoTaskResult result)
	{
		switch (taskId)
		{
			// Order submitted.
			case 1:
				onOrderSubmitted(result);
				break;

			case 2:	// cart cleared after submit
				onCartCleared(result);
				break;

			case 3:	// delete cart item(s)
				onCartUpdated(result);
				break;

			case 4:	// submit for approval
                onApprovalSubmitted(result);
                break;

			// Cart refreshed on page start.
			case 5:
				onCartLoaded(result);
				break;
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader, OrderSubmittal data)
	{
		setSubmittal(data);
	}

	/**
	 * Clearing the submittal empties the line section and shows a zero total.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader)
	{
		setSubmittal(null);
	}

}
