/*
 * Builds REST calls and background tasks for a customer's product groups on the server, addressed
 * through the ship-to id from UserSessionManager. Most mutations wrap a NovoRestCall that signals
 * content changes to its own path and to the customer's group list path, so loaders from
 * loadGroups and loadGroupItems can refresh. Adding items to a group that has no id turns into
 * creating that group. Adding group items to the cart first fetches the products with price and
 * pack data, then converts each item to a cart line through its unit-of-measure rules.
 */
package com.welviro.oetouch.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.managers.CartManager.CartLine;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.Product.ProductList;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.model.ProductGroup.ProductGroupList;
import com.welviro.oetouch.model.ProductGroupItem;
import com.welviro.oetouch.model.ProductGroupItem.ProductGroupItemList;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.ProductUOMTable.DefaultType;
import com.welviro.oetouch.model.ProductUOMTable.UOM;
import com.welviro.oetouch.model.SimpleStringValue;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestCall.Response;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Management of customer-defined product groups.
 */
public class ProductGroupManager {

	/**
	 * Turns group items into cart lines, inserts them through CartManager and returns how many
	 * lines were inserted.
	 */
	private static class AddItemsToCartTask extends NovoAsyncTask<Integer> {

		private final List<ProductGroupItem> items;

		public AddItemsToCartTask(List<ProductGroupItem> items) {
			this.items = items;
		}

		/**
		 * For each item only the first product with the same id is used, because of the break;
		 * items without a matching product yield no line, and a duplicated item yields a line for
		 * each copy.
		 */
		private List<CartLine> buildCartEntries(List<Product> products) {

			List<CartLine> result = new ArrayList<CartLine>();

			for (ProductGroupItem item : items) {

				for (Product product : products) {

					if (product.getProductId().equals(item.getId())) {

						ProductUOMTable.UOM uom = new ProductUOMTable.UOM();

						ProductUOMTable uomTable = product.getUomTable();
						UOM lowestUom = uomTable.getLowestUom();
						UOM defaultSalesUom = uomTable.getDefaultUom(DefaultType.Sales);

						ProductPackInfo packInfo = product.getPackInfo();

						// Without a default sales UOM or pack data, the item's own default UOM is
						// used with quantity 1.
						if (defaultSalesUom == null || packInfo == null) {
							uom.setQuantity(1);
							uom.setUom(item.getDefaultUom());
						}
						else {

							// A null UOM quantity counts as ratio 0, and numerator is at least 1,
							// so the modulo below never divides by zero.
							int defaultSalesUomRatio = defaultSalesUom.getQuantity() != null ? defaultSalesUom.getQuantity() : 0;
							int sellPackQty = packInfo.getSellPackQty();

							int numerator = Math.max(1, defaultSalesUomRatio);
							// Worked cases with a default sales ratio of 12: sell pack 24 divides
							// evenly, so the line gets the sales UOM with quantity 12; sell pack 1
							// is at most 1 and below 12, so the sales UOM and its quantity 12 are
							// used; sell pack 10 does not divide, so the lowest UOM with quantity
							// 1 is used. With ratio 0 only a sell pack of at most 1 takes the
							// sales UOM.
							if ((sellPackQty % numerator == 0 && defaultSalesUomRatio != 0) || (sellPackQty <= 1)) {
								if (sellPackQty < numerator) {
									uom.setUom(defaultSalesUom.getUom());
									uom.setQuantity(defaultSalesUom.getQuantity());
								}
								else {
									// Stores the sell pack counted in sales units back into the
									// pack info, e.g. 24 / 12 = 2.
									packInfo.setSellPackQty(sellPackQty / numerator);
									uom.setUom(defaultSalesUom.getUom());
									uom.setQuantity(numerator);
								}
							}
							else {
								uom.setUom(lowestUom.getUom());
								uom.setQuantity(1);
							}

						}

						// The line quantity comes from the group item, while the UOM chosen above
						// is passed separately.
						result.add(new CartLine(product, item.getQuantity().intValue(), uom));
						break;

					}

				}

			}

			return result;

		}

		@Override
		protected Integer computeInBackground(Context context) throws Exception {

			if (!CollectionUtils.hasItems(items)) {
				return 0;
			}

			// Duplicate ids are dropped so each part number is requested once, in first-seen
			// order.
			List<String> itemPns = new ArrayList<String>();
			for (ProductGroupItem item : items) {
				if (!itemPns.contains(item.getId())) {
					itemPns.add(item.getId());
				}
			}

			// include flags 10: price and pack
			Response<ProductList> resp = ProductManager.fetchProducts(context, itemPns, 10);
			// A fetch error is recorded on the task and no lines are inserted.
			if (resp.error != null) {
				setError(resp.error);
				return 0;
			}

			List<Product> products = resp.result.getProducts();
			if (!CollectionUtils.hasItems(products)) {
				return 0;
			}

			List<CartLine> cartEntries = buildCartEntries(products);
			// Counts the lines built, which can be fewer than the items when some ids return no
			// product.
			int addedItems = cartEntries.size();

			ContentResolver resolver = context.getContentResolver();
			CartManager.insertLines(cartEntries, resolver);

			return addedItems;

		}

		@Override
		protected void onTaskResult(Integer res, Exception error) {
			// Cart listeners are notified after every run, including failed or empty ones, before
			// the result is passed on.
			CartManager.notifyListeners();
			super.onTaskResult(res, error);
		}

	}

	/**
	 * Used when items are added to a group with no id: it creates the group on the server with
	 * those items and returns the created group's item list.
	 */
	private static class CreateGroupTask extends NovoAsyncTask<ProductGroupItemList> {

		private final ProductGroup group;
		private final List<ProductGroupItem> items;

		public CreateGroupTask(ProductGroup group, List<ProductGroupItem> items) {
			this.group = group;
			this.items = items;
		}

		@Override
		protected ProductGroupItemList computeInBackground(Context context) throws Exception {
			// Only the name is taken from the given group; the items come from the separate list.
			ProductGroup newGroup = new ProductGroup();
			newGroup.setName(group.getName());
			newGroup.setItems(items);
			ObjectRequest<ProductGroup> req = createGroupRequest(newGroup);
			NovoRestCall<ProductGroup> createGroupCall = new NovoRestCall<ProductGroup>(req);
			createGroupCall.sendContentChangedToThisResource(true);
			Response<ProductGroup> resp = createGroupCall.execute(context);
			// An error is recorded, yet a result that came back is still turned into the item
			// list; with no result the task returns null.
			if (resp.error != null) {
				setError(resp.error);
			}
			ProductGroupItemList result = null;
			if (resp.result != null) {
				result = new ProductGroupItemList();
				result.setItems(resp.result.getItems());
			}
			return result;
		}

	}

	private static final char[] RESERVED_CHARS = new char[] { '_', '~' };

	/**
	 * Each constant carries the same number in both fields; loadGroupItems sends sortPosition as
	 * the sort query parameter.
	 */
	public enum GroupSortOrder {
		Default(0, 0), Description(1, 1), DescriptionDesc(2, 2), CustPN(3, 3), CustPNDesc(4, 4);

		private int sortValue;
		private int sortPosition;

		private GroupSortOrder(int sortValue, int sortPosition) {
			this.sortValue = sortValue;
			this.sortPosition = sortPosition;
		}

		public int getSortValue() {
			return sortValue;
		}

		public int getSortPosition() {
			return sortPosition;
		}

	}

	/**
	 * Adds the specified group items to the cart.
	 * 
	 * @param items
	 */
	public static NovoTask addGroupItemsToCart(List<ProductGroupItem> items) {
		return new AddItemsToCartTask(items);
	}

	private static ObjectRequest<ProductGroup> createGroupRequest(ProductGroup g) {
		// Posts to /commerce/customers/{ship-to id}/productgroups, with the ship-to id read when
		// the request is built.
		return ObjectRequest.POST("/commerce/customers", ProductGroup.class).appendPathComponent(UserSessionManager.getShipToId())
				.appendPathComponent("productgroups").setRequestObject(g);
	}

	/**
	 * Creates a group with no items.
	 * 
	 * @param groupName
	 */
	public static NovoTask createGroup(String groupName) {
		return createGroupWithItems(groupName, null);
	}

	/**
	 * Creates a group with the specified list of items.
	 * 
	 * @param groupName
	 * @param items
	 */
	public static NovoTask createGroupWithItems(String groupName, List<ProductGroupItem> items) {

		ProductGroup grp = new ProductGroup();
		grp.setName(groupName);
		grp.setItems(items);
		ObjectRequest<ProductGroup> req = createGroupRequest(grp);
		NovoRestCall<ProductGroup> createAndAppendCall = new NovoRestCall<ProductGroup>(req);
		createAndAppendCall.sendContentChangedToThisResource(true);
		return new NovoRestTask<ProductGroup>(createAndAppendCall);

	}

	/**
	 * Add one item. This item is appended to the ProductGroup on the server.
	 * 
	 * @param item
	 * @param group
	 */
	public static NovoTask addItemToGroup(ProductGroupItem item, ProductGroup group) {
		List<ProductGroupItem> list = new ArrayList<ProductGroupItem>();
		list.add(item);
		return addItemsToGroup(list, group);
	}

	/**
	 * Add list of items. These items are appended to the ProductGroup on the server.
	 * 
	 * @param items
	 * @param group
	 */
	public static NovoTask addItemsToGroup(List<ProductGroupItem> items, ProductGroup group) {

		if (StringUtils.isNullOrEmpty(group.getId())) {
			// create this group
			return new CreateGroupTask(group, items);
		}

		// Appends by POST to /commerce/productgroups/{group id}/items, with the body wrapping the
		// items in a ProductGroupItemList.
		ObjectRequest<ProductGroupItemList> addItemsRequest = ObjectRequest.POST("/commerce/productgroups", ProductGroupItemList.class)
				.appendPathComponent(group.getId()).appendPathComponent("items");
		ProductGroupItemList rqItems = new ProductGroupItemList();
		rqItems.setItems(items);
		addItemsRequest.setRequestObject(rqItems);
		NovoRestCall<ProductGroupItemList> addCall = new NovoRestCall<ProductGroupItemList>(addItemsRequest);
		addCall.sendContentChangedToThisResource(true);
		// also notify loaders of the customer's group list
		addCall.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", UserSessionManager.getShipToId()));
		return new NovoRestTask<ProductGroupItemList>(addCall);

	}

	public static NovoTask copyGroup(String fromGroupId, String toGroupName) {

		// Read once, so the copy path and the notified group list path use the same customer id.
		String customerId = UserSessionManager.getShipToId();

		// The source group and customer ids form the path
		// .../{fromGroupId}/customer/{customerId}/copy, while the new name travels in the body.
		ObjectRequest<ProductGroup> rq = ObjectRequest.PUT("commerce/productgroups", ProductGroup.class).appendPathComponent(fromGroupId)
				.appendPathComponent("customer").appendPathComponent(customerId).appendPathComponent("copy")
				.setRequestObject(new SimpleStringValue(toGroupName));

		NovoRestCall<ProductGroup> copyCall = new NovoRestCall<ProductGroup>(rq);
		copyCall.sendContentChangedToThisResource(true);
		// also notify loaders of the customer's group list
		copyCall.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", customerId));

		return new NovoRestTask<ProductGroup>(copyCall);

	}

	/**
	 * Deletes the specified groups.
	 * 
	 * @param groupIds
	 *            List of product group ids to delete
	 */
	public static NovoTask deleteGroups(List<String> groupIds) {

		// All ids go in one path segment joined by '+', so deleting ids a and b sends a single
		// DELETE to /commerce/productgroups/a+b.
		String joinedParams = StringUtils.makeString(groupIds, "+");

		ObjectRequest<Void> deleteRequest = ObjectRequest.DELETE("/commerce/productgroups")
				.appendPathComponent(joinedParams);
		NovoRestCall<Void> deleteCall = new NovoRestCall<Void>(deleteRequest);
		deleteCall.sendContentChangedToThisResource(true);
		// also notify loaders of the customer's group list
		deleteCall.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", UserSessionManager.getShipToId()));
		return new NovoRestTask<Void>(deleteCall);

	}

	/**
	 * Loads group items
	 * 
	 * @param context
	 * @param groupId
	 * @param sortOrder
	 */
	public static Loader<List<ProductGroupItem>> loadGroupItems(Context context, String groupId, GroupSortOrder sortOrder) {
		// Requests /commerce/productgroups/{groupId}/items with sort set to the order's position,
		// e.g. 3 for CustPN.
		ObjectListRequest<ProductGroupItem, ProductGroupItemList> request = ObjectListRequest.GET("/commerce/productgroups", ProductGroupItem.class,
				ProductGroupItemList.class).appendPathComponent(groupId).appendPathComponent("items")
				.addQueryParam("sort", Integer.toString(sortOrder.getSortPosition()));
		return NovoLoader.loaderFor(context, request);
	}

	/**
	 * Loads the product groups of the current customer.
	 * 
	 * @param context
	 */
	public static Loader<List<ProductGroup>> loadGroups(Context context, boolean forAllTypes, boolean forMobile, boolean forSelect) {
		return NovoLoader.loaderFor(context, buildGroupsRequest(forAllTypes, forMobile, forSelect));
	}

	/**
	 * Builds the request for the product groups of the current customer.
	 * 
	 * @param forAllTypes
	 * @param forMobile
	 * @param forSelect
	 */
	private static ObjectListRequest<ProductGroup, ProductGroupList> buildGroupsRequest(boolean forAllTypes, boolean forMobile, boolean forSelect) {

		// Each true flag adds one query parameter, so (true, false, true) yields type=all and
		// view=select with no limit.
		ObjectListRequest<ProductGroup, ProductGroupList> request = ObjectListRequest.GET("/commerce/customers", ProductGroup.class, ProductGroupList.class)
				.appendPathComponent(UserSessionManager.getShipToId()).appendPathComponent("productgroups");
		if (forAllTypes) {
			request.addQueryParam("type", "all");
		}
		if (forMobile) {
			request.addQueryParam("limit", "user");
		}
		if (forSelect) {
			request.addQueryParam("view", "select");
		}
		return request;

	}

	/**
	 * Fetches the product groups of the current customer.
	 * 
	 * @param forAllTypes
	 * @param forMobile
	 * @param forSelect
	 */
	public static NovoTask fetchGroups(boolean forAllTypes, boolean forMobile, boolean forSelect) {
		// Shares the request builder with loadGroups, so the one-shot fetch and the loader hit the
		// same URL for the same flags.
		return new NovoRestTask<ProductGroupList>(buildGroupsRequest(forAllTypes, forMobile, forSelect));
	}

	/**
	 * Renames the group with the given new name.
	 * 
	 * @param groupId
	 * @param groupNewName
	 */
	public static NovoTask renameGroup(String groupId, String groupNewName) {

		ObjectRequest<Void> renameRequest = ObjectRequest.PUT("/commerce/productgroups", Void.class).appendPathComponent(groupId)
				.appendPathComponent("name").setRequestObject(new SimpleStringValue(groupNewName));
		NovoRestCall<Void> renameCall = new NovoRestCall<Void>(renameRequest);
		renameCall.sendContentChangedToThisResource(true);
		// also notify loaders of the customer's group list
		renameCall.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", UserSessionManager.getShipToId()));

		return new NovoRestTask<Void>(renameCall);

	}

	/**
	 * Replaces all items in the group. This item list is saved as the ProductGroup on the
	 * server.
	 * 
	 * @param items
	 * @param groupId
	 */
	public static NovoTask replaceGroupItems(List<ProductGroupItem> items, String groupId) {

		ObjectRequest<ProductGroupItemList> request = ObjectRequest.PUT("/commerce/productgroups", ProductGroupItemList.class).appendPathComponent(groupId)
				.appendPathComponent("items");
		ProductGroupItemList rqItems = new ProductGroupItemList();
		rqItems.setItems(items);
		request.setRequestObject(rqItems);
		NovoRestCall<ProductGroupItemList> call = new NovoRestCall<ProductGroupItemList>(request);
		// Passes false here, where the other group mutations pass true; the customer's group list
		// path is still notified below.
		call.sendContentChangedToThisResource(false);
		// also notify loaders of the customer's group list
		call.sendContentChangeToAddlPaths(String.format("/commerce/customers/%s/productgroups", UserSessionManager.getShipToId()));
		return new NovoRestTask<ProductGroupItemList>(call);

	}

	public static GroupViewOnlyStatus getViewOnlyStatus() {
		User user = UserSessionManager.getUser();
		GroupViewOnlyStatus status = null;
		// With no user in the session the groups are view only, while a user without a status
		// counts as not view only.
		if (user == null) {
			status = GroupViewOnlyStatus.ViewOnly;
		}
		else {
			status = user.getGroupViewOnlyStatus();
		}
		return status == null ? GroupViewOnlyStatus.NotViewOnly : status;
	}

	public static boolean hasReservedChars(String s) {
		// binarySearch needs a sorted array, so the shared reserved set is sorted in place before
		// each search.
		Arrays.sort(RESERVED_CHARS);
		char[] nChars = s.toCharArray();
		boolean foundChar = false;
		// Stops at the first '_' or '~'; for example "my_group" returns true and an empty string
		// returns false.
		for (char c1 : nChars) {
			if (Arrays.binarySearch(RESERVED_CHARS, c1) >= 0) {
				foundChar = true;
				break;
			}
		}
		return foundChar;
	}

}
