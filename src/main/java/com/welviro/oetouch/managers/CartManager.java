/*
 * Keeps the local shopping cart in the CartItems content provider table and keeps it in step with
 * the sales server. The public static methods only build tasks. CartUpdateTask routes each edit
 * through dispatch, recounts rows when the set of rows changed, and then reprices the whole cart
 * through sync when a step asked for a reload. Child-line pricing, cart repricing and order
 * repricing all go through requestReprice. The static itemCount and the weakly held listeners
 * carry the cart size to the UI after a task finishes. Saved carts move between server and table
 * as SavedCartItem, and CartLoader with readRows turns the table into top-level rows with their
 * child lines attached.
 */
package com.welviro.oetouch.managers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.data.AppException;
import app.util.LogTags;
import app.util.NullSafeValues;

import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.CartItemPrice;
import com.welviro.oetouch.model.CartItemPriceId;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.PriceOverride;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductCost;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductPrice;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.RelatedProduct;
import com.welviro.oetouch.model.SavedCartItem;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import android.support.v4.util.Pair;

public class CartManager {

	/**
	 * Column order matters: readRows and readCartLines read the cursor by index, so index 1 is
	 * product_id, 3 quantity, 5 uom_qty and 26 parent_id. Inserting or moving a name here shifts
	 * every getX call that follows it.
	 */
	public interface CartColumns {
		String[] COLUMNS = {"_id", "product_id",
				"product_desc", "quantity",
				"uom", "uom_qty", "price",
				"unit_price", "price_uom",
				"price_per_qty", "thumbnail_url", "comment",
				"sell_pack_qty", "avail_type",
				"avail_cmt", "cogs_cost",
				"comm_cost", "cogs_gp",
				"comm_gp", "current_basis",
				"current_formula", "unit_cogs_cost",
				"unit_comm_cost", "basis_name_list", "has_prc_ovrd",
				"is_expanded", "parent_id",
				"parent_qty_mult"
		};
	}

	/**
	 * Input for inserting or replacing a row; lineValues turns it into ContentValues. lineId is
	 * filled only by updateLine, and parentId and parentQtyMult only by insertChildren, so lines
	 * added by callers become top-level rows.
	 */
	public static class CartLine {
		public String comment;
		public Product product;
		public int quantity;
		public ProductUOMTable.UOM uom;
		private Long lineId, parentId;
		private Integer parentQtyMult;

		public CartLine(Product product, int quantity, ProductUOMTable.UOM uom) {
			this.product = product;
			this.quantity = quantity;
			this.uom = uom;
		}
	}

	/**
	 * Object returned when loading the cart
	 */
	public static class CartItemRow {
		/**
		 * ID in the database for the row, also known as Cart Item ID
		 */
		public final Long id;
		/**
		 * the product's ID
		 */
		public String productId;
		/**
		 * the product's description
		 */
		public String productDescription;
		/**
		 * the quantity the user wants to order
		 */
		public int quantity;
		/**
		 * the UOM of the product
		 */
		public String uom;
		/**
		 * the quantity for the selected UOM
		 */
		public int uomQty;
		/**
		 * the price for use with the order. This takes into account price overrides.
		 */
		public double price;
		/**
		 * the unit price
		 */
		public double unitPrice;
		/**
		 * the UOM for the default price
		 */
		public String priceUom;
		/**
		 * the quantity for the price UOM
		 */
		public int pricePerQty;
		/**
		 * url of the image for the product
		 */
		public String thumbnailUrl;
		/**
		 * comment for a comment line
		 */
		public String comment;
		/**
		 * Sell pack quantity
		 */
		public int sellPackQty;
		/**
		 * Availability type of the product
		 */
		public int availType;
		/**
		 * Availability comment of the product
		 */
	    public String availComment;
		/**
		 * The cost/gp values
		 */
	    public double cogsCost;
    	/**
    	 * Extended cost and gp values. lineValues and applyRepriceResults write them, and
    	 * applyOverride writes the two gp values. A null from the source is stored as 0 through
    	 * nonNullOrZero.
    	 */
    	public double commCost;
    	public double cogsGp;
    	public double commGp;
    	/**
    	 * The current gp basis and formula
    	 */
    	public String currentBasis;
    	public String currentFormula;
    	/**
    	 * The unit cost for the above basis and formula
    	 */
    	public double unitCogsCost;
    	public double unitCommCost;
    	/**
    	 * Decoded from the basis_name_list JSON string by parseStringList; it is an empty list
    	 * rather than null when the column is empty or unreadable.
    	 */
    	public List<String> basisNames;
    	/**
    	 * True while a manual price is stored; applyRepriceResults then leaves the price and cost
    	 * columns of this row alone.
    	 */
    	public boolean hasPriceOverride;

		/**
		 * Whether the item is expanded in the list
		 */
		public boolean expanded;
		/**
		 * Parent id if this is a child line.
		 */
		public Long parentId;
		/**
		 * Copied from parent_qty_mult: how many of this product the parent requires per parent UOM
		 * unit, as stored by insertChildren.
		 */
		public int childMultiplier;
		/**
		 * Filled by readRows after all rows are read; stays null for a row with no child lines.
		 */
		public List<CartItemRow> children;

		public CartItemRow(Long id) {
			this.id = id;
		}
	}


	/**
	 * Listener so UI can be updated if cart count changes
	 */
	public interface CartListener {
		/**
		 * Called from notifyCartCount with the count of non-comment rows.
		 */
		public void cartCountChanged(int count);
	}

	/**
	 * Created on first use by getInstance; it exists only to own the listener list.
	 */
	private static CartManager instance;
	private static final String TAG = LogTags.makeLogTag("CartManager");

	/**
	 * Weak references, so a registered listener can be collected without unregistering. Cleared
	 * entries are pruned in notifyCartCount.
	 */
	private List<WeakReference<CartListener>> listeners;
	/**
	 * Last known count of non-comment cart rows, shared by every task. insertLines, clearLocal and
	 * DownloadCartTask assign countItems directly, so the value can be -1 after a failed query.
	 * The other writers store only non-negative counts.
	 */
	private static int itemCount;

	public static int getItemCount() {
		return itemCount;
	}

	/**
	 * Reprice the cart against the server
	 */
	public static NovoTask refresh(boolean considerShipBranch) {
		// The flag reaches dispatch as the boxed payload. The task then only sets reloadRequired,
		// so sync reprices the whole cart with or without the ship branch.
		return new CartUpdateTask(CartUpdateTask.TASK_REFRESH, considerShipBranch);
	}

	/**
	 * Returns a CartLoader whose rows come from readRows.
	 */
	public static android.support.v4.content.Loader<List<CartItemRow>> createLoader(Context context) {
		return new CartLoader(context);
	}

	/**
	 * Add multiple cart items at the same time
	 */
	public static NovoTask addLines(List<CartLine> lines) {
		// Each line is inserted, then its required products are priced and inserted as children;
		// see insertAndPrice.
		return new CartUpdateTask(CartUpdateTask.TASK_ADD_LINES, lines);
	}

	/**
	 * Replace a single cart line (not insert multiple lines)
	 */
	public static NovoTask updateLine(long lineId, CartLine cartLine) {
		// Stores the target row id on the caller's CartLine object. applyLine reads it to choose
		// the row and to rescale that row's children.
		cartLine.lineId = lineId;
		return new CartUpdateTask(CartUpdateTask.TASK_UPDATE_LINE, cartLine);
	}

	public static NovoTask updateQuantity(long cartItemId, int quantityDelta) {
		// The second value is written to the quantity column as given, not added to the stored
		// quantity; see applyQuantityUpdate.
		Pair<Long, Integer> data = new Pair<>(cartItemId, quantityDelta);
		return new CartUpdateTask(CartUpdateTask.TASK_UPDATE_QUANTITY, data);
	}

	public static NovoTask updateComment(long cartItemId, String comment) {
		// false keeps product_desc unchanged, so only the comment column is written.
		CommentUpdate update = new CommentUpdate(cartItemId, comment, false);
		return new CartUpdateTask(CartUpdateTask.TASK_UPDATE_COMMENT, update);
	}

	public static NovoTask updateDescription(long cartItemId, String comment) {
		// Same task type as updateComment; the true flag makes applyComment write the text to both
		// comment and product_desc.
		CommentUpdate update = new CommentUpdate(cartItemId, comment, true);
		return new CartUpdateTask(CartUpdateTask.TASK_UPDATE_COMMENT, update);
	}

	/**
	 * Update whether the item is expanded in the UI.
	 */
	public static NovoTask updateExpanded(CartItemRow row) {
		// Only row.id and row.expanded are read.
		return new CartUpdateTask(CartUpdateTask.TASK_UPDATE_EXPANDED, row);
	}

	public static NovoTask uploadSavedCart() {
		return new UploadCartTask();
	}

	public static NovoTask fetchSavedCart() {
		return new DownloadCartTask();
	}

	/**
	 * Remove items and any children that depend on them
	 */
	public static NovoTask removeItems(List<Long> cartItemIds) {
		// deleteRows also removes rows whose parent_id is one of these ids. It drops the order
		// rows when no row is left, comment lines included.
		return new CartUpdateTask(CartUpdateTask.TASK_REMOVE_ITEMS, cartItemIds);
	}

	/**
	 * Remove all items
	 */
	public static NovoTask clearCart() {
		// Deletes every cart row and the order rows; the null payload is never read.
		return new CartUpdateTask(CartUpdateTask.TASK_CLEAR, null);
	}

	/**
	 * Add a price override for an item
	 */
	public static NovoTask overridePrice(PriceOverride override) {
		// A PriceOverride with all four override fields null clears the override instead of
		// calling the server; see applyOverride.
		return new CartUpdateTask(CartUpdateTask.TASK_UPDATE_PRICE, override);
	}

	public static NovoTask repriceOrder(OrderRelease orderRelease) {
		// Prices the release's order lines on the server and appends them to the cart as new
		// lines; see RepriceOrderTask.
		return new RepriceOrderTask(orderRelease);
	}

	public static NovoTask addCommentLine(String comment) {
		// A comment line is a pseudo product with id C, zero price, empty UOM and quantity 1.
		// countItems, unless told to include them, and readCartLines both skip that id, so comment
		// lines never appear in the count or in repricing.
		ProductPrice price = new ProductPrice();
		price.setUnitPrice(0.0);
		price.setPrice(0.0);
		price.setUom("");
		price.setPricePerQty(1);

		Product product = new Product();
		product.setProductId("C");
		product.setDescription(comment);
		product.setPrice(price);

		ProductUOMTable.UOM uom = new ProductUOMTable.UOM();
		uom.setUom("");
		uom.setQuantity(1);

		CartLine line = new CartLine(product, 1, uom);
		line.comment = comment;
		return addLine(line);
	}

	public static NovoTask addUnknownProduct(String description) {
		return addLine(createNotFoundLine(description));
	}

	/**
	 * The product id marker keeps this line out of readCartLines and so out of repricing, while
	 * countItems still counts it. The line is quantity 1 of EA at zero price.
	 */
	private static CartLine createNotFoundLine(String description) {
		Product product = new Product();
		product.setProductId("***ProductNotFound***");
		product.setDescription(description);

		ProductPrice price = new ProductPrice();
		price.setPrice(0.0);
		price.setPricePerQty(1);
		price.setUnitPrice(0.0);
		price.setUom("EA");
		product.setPrice(price);

		ProductUOMTable.UOM uom = new ProductUOMTable.UOM();
		uom.setQuantity(1);
		uom.setUom("EA");

		CartLine line = new CartLine(product, 1, uom);
		line.comment = description;

		return line;
	}

	/**
	 * Add a cart item. Required child products are priced using the server.
	 */
	public static NovoTask addLine(CartLine cartLine) {
		// Only required child products go to the server. The line itself is stored with the price
		// its Product already carries, or with zero prices when it has none.
		return new CartUpdateTask(CartUpdateTask.TASK_ADD_LINE, cartLine);
	}

	private CartManager() {
		listeners = new ArrayList<>();
	}

	/**
	 * Creates the instance on first use. Only the listener list lives on it; all other state is
	 * static.
	 */
	public static CartManager getInstance() {
		if (instance == null) {
			instance = new CartManager();
		}

		return instance;
	}

	public static void registerListener(CartListener listener, Context context) {
		CartManager manager = getInstance();
		// The count task starts at once on the AsyncTask executor, so every live listener, the new
		// one included, receives the current count when it finishes.
		manager.listeners.add(new WeakReference<>(listener));

		// Now start a task to get the current cart count
		new CartCountTask().execute(context);
	}

	static void notifyListeners() {
		// Pushes the cached count to listeners without recounting.
		notifyCartCount(getItemCount());
	}

	private static void notifyCartCount(int cartItemCount) {
		CartManager manager = getInstance();
		// Cleared references are collected here and removed after the loop, because removing from
		// the list while the for-each iterates over it would throw
		// ConcurrentModificationException.
		List<WeakReference<CartListener>> emptyLinks = new ArrayList<>();

		for (WeakReference<CartListener> link : manager.listeners) {
			CartListener l = link.get();

			if (l != null) {
				l.cartCountChanged(cartItemCount);
			} else {
				emptyLinks.add(link);
			}
		}

		// remove dead links
		if (emptyLinks.size() > 0) {
			manager.listeners.removeAll(emptyLinks);
		}
	}

	/**
	 * Indexes: 0 _id, 1 quantity, 2 uom_qty, 3 parent_qty_mult. updateChildQuantities and
	 * insertChildren read by these positions.
	 */
	private interface QuantityColumns {
		public static final String[] COLUMNS = {"_id", "quantity", "uom_qty",
				"parent_qty_mult"};
	}

	/**
	 * Snapshot of a child row taken before its quantity is recomputed, so the cursor is closed
	 * before any update runs.
	 */
	private static class ChildLine {
		public long cartItemId;
		public int uomQty;
		public int parentQtyMult;
	}

	//-- cart work ----------------------------------------------------------------------
	private static class CartUpdateTask extends NovoAsyncTask<Void> {
		/**
		 * Values of taskType set by the static factory methods. dispatch switches on them, and any
		 * other value does nothing.
		 */
		private static final int TASK_ADD_LINE = 0, TASK_ADD_LINES = 1, TASK_UPDATE_LINE = 2, TASK_UPDATE_QUANTITY = 3,
				TASK_UPDATE_COMMENT = 4, TASK_REMOVE_ITEMS = 5, TASK_CLEAR = 6, TASK_REFRESH = 7,
		TASK_UPDATE_PRICE = 8, TASK_UPDATE_EXPANDED = 9;

		/**
		 * dataChanged means rows were added or removed, so the count must be refreshed.
		 * reloadRequired asks computeInBackground to reprice the whole cart after dispatch.
		 * considerShipBranch is set only by the refresh task.
		 */
		private boolean dataChanged, considerShipBranch, reloadRequired;

		/**
		 * rowCount is -1 until a count succeeds, and it is reset to -1 after any failure so that
		 * onTaskResult leaves itemCount alone.
		 */
		private int rowCount, taskType;
		/**
		 * Typed by taskType and cast back in dispatch. It holds a CartLine, a list of CartLine, a
		 * Pair of id and quantity, a CommentUpdate, a list of ids, a PriceOverride, a CartItemRow
		 * or the refresh flag.
		 */
		private Object payload;

		public CartUpdateTask(int taskType, Object payload) {
			this.taskType = taskType;
			this.payload = payload;
		}

		/**
		 * Insert lines, reprice them and update the database
		 */
		private void insertAndPrice(List<CartLine> lines, Context context, ContentResolver cr) {
			// Each line is inserted before its children are priced, because fetchPrices sends the
			// new row id as the parent cart id.
			if (CollectionUtils.hasItems(lines)) {
				for (CartLine line : lines) {
					long cartId = insertLine(line, cr);

					// determine if child products need to be priced and inserted
					List<CartItemPrice> children = fetchPrices(cartId, line, context);

					// If pricing failed, fetchPrices recorded the error and returned null. The
					// parent then stays in the cart without children, and the loop goes on to the
					// next line.
					if (CollectionUtils.hasItems(children)) {
						insertChildren(cartId, children, cr);
					}
				}

				// Set even when a child pricing call failed, so the count is still refreshed.
				dataChanged = true;
			}
		}

		private void deleteRows(List<Long> cartItemIds, ContentResolver cr) {
			if (CollectionUtils.hasItems(cartItemIds)) {
				Uri cartItemUri = ProviderContract.CartItems.contentUri;
				// One argument array is reused; each id goes through both deletes before the next
				// id.
				String whereParams[] = new String[1];

				for (Long pkId : cartItemIds) {
					whereParams[0] = pkId.toString();
					cr.delete(cartItemUri, "_id = ?", whereParams);
					// delete children if any refer to the line item
					cr.delete(cartItemUri, "parent_id = ?", whereParams);
				}

				// if there are no cart items get rid of the order data too
				if (countItems(cr, true) == 0) {
					// Reached only when no row of any kind is left, comment lines included. A -1
					// from a failed count leaves the order rows in place.
					OrderManager.deleteOrderRows(cr);
				}

				dataChanged = true;
			}
		}

		/**
		 * Price the required products of a newly inserted line
		 */
		private List<CartItemPrice> fetchPrices(long cartId, CartLine line, Context context) {
			Product product = line.product;

			// Only products with required products need a server call; otherwise null means no
			// children.
			if (product != null && !CollectionUtils.isEmpty(product.getRequiredProducts())) {
				List<CartItemPriceId> ids = new ArrayList<>();

				for (RelatedProduct required : line.product.getRequiredProducts()) {
					CartItemPriceId id = new CartItemPriceId();
					// The parent id ties each returned price to the row just inserted. The
					// required quantity is per parent unit and is scaled later in insertChildren.
					id.setParentCartId(Long.toString(cartId));
					id.setProductId(required.getProductId());
					id.setQuantity(required.getQuantity());
					ids.add(id);
				}

				// considerShipBranch is false here, so no ship branch is sent for child pricing.
				NovoRestCall.Response<CartItemPrice.CartItemPriceList> response = requestReprice(context, ids, false);

				if (response.error == null) {
					return response.result.getPrices();
				}

				setError(response.error);
			}

			return null;
		}

		private void applyLine(CartLine cartLine, ContentResolver cr) {
			// Rewrites every column lineValues produces for the row, then rescales the children to
			// the new parent quantity and UOM.
			updateLineValues((CartLine) payload, cr);

			updateChildQuantities(cartLine.lineId, cr);
		}

		private void applyComment(CommentUpdate comment, ContentResolver cr) {
			if (comment != null) {
				ContentValues c = new ContentValues();
				// The comment column is written even when the text is empty or null, unlike
				// lineValues, which skips empty comments.
				c.put("comment", comment.comment);

				if(comment.updateDescription) {
					c.put("product_desc", comment.comment);
				}

				String[] whereParams = {Long.toString(comment.cartItemId)};
				cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);
			}
		}

		private void applyOverride(PriceOverride override, Context context, ContentResolver cr) {
			if (override != null) {
				// All four override fields null means the override is being removed.
				if(isClearOverride(override)) {
					String[] whereParams = {Long.toString(override.getCartItemId())};

					//setting the has price to be false and will trigger repricing later
					ContentValues c = new ContentValues();
					c.put("has_prc_ovrd", false);

					cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);

					// The reprice in computeInBackground now updates this row, because its
					// override flag is off.
					this.reloadRequired = true;
				} else {
					// The server decides whether the change is allowed and returns the new price,
					// unit price, gp values, basis and formula.
					ObjectRequest request = ObjectRequest.POST("sales/cart/changePrice", PriceOverride.class)
							.setRequestObject(override);
					NovoRestCall<PriceOverride> call = new NovoRestCall<>(request);
					NovoRestCall.Response<PriceOverride> response = call.execute(context);

					if (response.error != null) {
						setError(response.error);
					} else {

						if(response.result.isChangeAllowed()) {
							String[] whereParams = {Long.toString(override.getCartItemId())};

							ContentValues c = new ContentValues();
							c.put("price", response.result.getUpdatedPrice());
							c.put("unit_price", response.result.getUpdatedUnitPrice());

							// gp cost values
							c.put("cogs_gp", nonNullOrZero(response.result.getUpdatedGPCogsCost()));
							c.put("comm_gp", nonNullOrZero(response.result.getUpdatedGPCommCost()));
							// Marks the row so that later repricing in applyRepriceResults keeps
							// these values.
							c.put("has_prc_ovrd", true);

							c.put("current_basis", response.result.getBasis());
							c.put("current_formula", response.result.getFormula());
							cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);
						} else {
							// A refused change leaves the row untouched and reports the server's
							// message as the task error.
							setError(new AppException(response.result.getMessage()));
						}

					}
				}
			}
		}

		private boolean isClearOverride(PriceOverride override) {
			return override.getPriceOverride() == null && override.getGpOverride() == null
					&& override.getBasis() == null && override.getFormula() == null;
		}

		private void applyExpanded(CartItemRow row, ContentResolver cr) {
			if (row != null) {
				String[] whereParams = { Long.toString(row.id) };

				ContentValues c = new ContentValues();
				c.put("is_expanded", row.expanded);

				cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);
			}
		}

		private void applyQuantityUpdate(Pair<Long, Integer> data, ContentResolver cr) {
			if (data != null) {
                String[] whereParams = { data.first.toString() };

                ContentValues c = new ContentValues();
                // Overwrites the quantity; updateChildQuantities then rescales the children from
                // the stored parent values.
                c.put("quantity", data.second);

				cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);
				updateChildQuantities(data.first, cr);

                // Repricing after a quantity change is requested only while online; offline, the
                // new quantity keeps the old prices. dataChanged stays false because the number of
                // rows does not change.
                reloadRequired = !UserSessionManager.isOffline();
			}
		}

		/**
		 * Recomputes each child's quantity from the parent's quantity and UOM quantity. Example:
		 * parent 3 of a UOM of 12, child requiring 2 per parent unit, child UOM quantity 1 gives
		 * uomConv 12*2=24, qty 24/1=24, stored 24*3=72. Integer division truncates, so a child UOM
		 * quantity of 5 gives 24/5=4.
		 */
		private void updateChildQuantities(long parentId, ContentResolver cr) {
			String where = "parent_id = ?";
			String[] whereParams = { Long.toString(parentId) };

			Cursor cursor = cr.query(ProviderContract.CartItems.contentUri, QuantityColumns.COLUMNS, where, whereParams, null);
			List<ChildLine> lines = new ArrayList<>();

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ChildLine child = new ChildLine();
					child.cartItemId = cursor.getLong(0);
					// A stored 0 becomes 1, which also keeps the later division from dividing by
					// zero.
					child.uomQty = Math.max(1, cursor.getInt(2));
					child.parentQtyMult = Math.max(1, cursor.getInt(3));
					lines.add(child);
				}

				cursor.close();
			}

			if (lines.size() > 0) {
				// The parent is read only when at least one child exists; whereParams still holds
				// the parent id here.
				cursor = cr.query(ProviderContract.CartItems.contentUri, QuantityColumns.COLUMNS,
						"_id = ?", whereParams, null);
				// If the parent row is missing, both factors stay at 1.
				int parentQty = 1, parentUOM = 1;

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						parentQty = cursor.getInt(1);
						parentUOM = cursor.getInt(2);
					}

					cursor.close();
				}

				whereParams = new String[1];

				for (ChildLine line : lines) {
					int uomConv = parentUOM * line.parentQtyMult;

					//convert parent's UOM to this product's UOM
					int qty = uomConv / line.uomQty;

					ContentValues c = new ContentValues();
					c.put("quantity", qty * parentQty);
					whereParams[0] = Long.toString(line.cartItemId);

					cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);
				}
			}
		}

		private void dispatch(Context context, ContentResolver cr) {
			switch (taskType) {
				case TASK_ADD_LINE:
					// A single line goes through the same insert-and-price path as a list.
					insertAndPrice(CollectionUtils.listOf((CartLine) payload), context, cr);
					break;
				case TASK_ADD_LINES:
					insertAndPrice((List<CartLine>) payload, context, cr);
					break;
				case TASK_UPDATE_LINE:
					applyLine((CartLine) payload, cr);
					break;
				case TASK_UPDATE_QUANTITY:
					applyQuantityUpdate((Pair<Long, Integer>) payload, cr);
					break;
				case TASK_UPDATE_COMMENT:
					applyComment((CommentUpdate) payload, cr);
					break;
				case TASK_REMOVE_ITEMS:
					deleteRows((List<Long>) payload, cr);
					break;
				case TASK_CLEAR:
					// A null selection deletes every row, comment lines included.
					cr.delete(ProviderContract.CartItems.contentUri, null, null);
					OrderManager.deleteOrderRows(cr);
					dataChanged = true;
					break;
				case TASK_REFRESH:
					// The payload is the considerShipBranch flag, which is passed through to
					// repricing.
					considerShipBranch = payload != null ? (boolean)payload : false;
					this.reloadRequired = true;
					break;
				case TASK_UPDATE_PRICE:
					applyOverride((PriceOverride) payload, context, cr);
					break;
				case TASK_UPDATE_EXPANDED:
					applyExpanded((CartItemRow) payload, cr);
					break;
			}
		}

		/**
		 * Runs in three steps: dispatch the edit, recount rows if the set of rows changed, then
		 * reprice the whole cart if a step asked for it. A sync failure is recorded as the task
		 * error, but the local edit is kept.
		 */
		@Override
		protected Void computeInBackground(Context context) throws Exception {
			ContentResolver cr = context.getContentResolver();
			this.dataChanged = false;
			this.rowCount = -1;

			try {
				this.dispatch(context, cr);

				if(this.dataChanged) {
					this.rowCount = CartManager.countItems(cr, false);
				}

				if(this.reloadRequired) {
					Exception failedSync = sync(context, this.considerShipBranch);

                    setError(failedSync);
				}
			} catch(Exception ex) {
				// An exception from dispatch or counting skips the rest, including the reprice,
				// and leaves itemCount untouched.
				this.rowCount = -1;
				this.setError(ex);
			}

			return null;
		}

		@Override
		protected void onTaskResult(Void result, Exception error) {
			// Only changes to the set of rows update the shared count and notify listeners; edits
			// that keep the same rows do not.
			if(this.dataChanged && this.rowCount >= 0) {
				itemCount = this.rowCount;
				notifyCartCount(itemCount);
			}

			super.onTaskResult(result, error);
		}
	}

	/**
	 * Counts rows off the main thread for registerListener, then delivers the result to every live
	 * listener.
	 */
	private static class CartCountTask extends AsyncTask<Context, Void, Integer> {
		@Override
		protected Integer doInBackground(Context... params) {
			ContentResolver cr = params[0].getContentResolver();
			return countItems(cr, false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A -1 from a failed count is ignored.
			if (result >= 0) {
				itemCount = result;
				notifyCartCount(result);
			}
		}
	}

	/**
	 * Sends the current cart to the server as the saved cart of the current user. The user is
	 * identified by alias, or by username when the alias is empty.
	 */
	private static class UploadCartTask extends NovoAsyncTask<Void> {
		@Override
		protected Void computeInBackground(Context context) throws Exception {
			NovoUser user = NovoUser.getCurrentUser();
			String branchAlias = user != null ? user.getAlias() : null;

			if(StringUtils.isNullOrEmpty(branchAlias)) {
				branchAlias = user != null ? user.getUsername() : null;
			}

			if(StringUtils.isNullOrEmpty(branchAlias)) {
				// With no user identity, nothing is uploaded and no error is set.
				return null;
			}

			SavedCartItem.SavedCart cart = buildSavedCart(context);

			ObjectRequest request = ObjectRequest.PUT("/sales/cart/savedCart", SavedCartItem.SavedCart.class)
					.addQueryParam("user", branchAlias)
					.setRequestObject(cart);
			NovoRestCall<SavedCartItem.SavedCart> call = new NovoRestCall<>(request);
			NovoRestCall.Response<SavedCartItem.SavedCart> response = call.execute(context);

			if(response.error != null) {
				setError(response.error);
			}

			return null;
		}

		private SavedCartItem.SavedCart buildSavedCart(Context context) {
			List<SavedCartItem> items = new ArrayList<>();
			// readRows returns only top-level rows, so each parent's children are added right
			// after it to flatten the tree again.
			List<CartItemRow> rows = readRows(context.getContentResolver());

			if(CollectionUtils.hasItems(rows)) {
				for(CartItemRow row : rows) {
					items.add(toSavedItem(row));

					if(CollectionUtils.hasItems(row.children)) {
						for(CartItemRow child : row.children) {
							items.add(toSavedItem(child));
						}
					}
				}
			}

			SavedCartItem.SavedCart cart = new SavedCartItem.SavedCart();
			cart.setSavedCartItems(items);
			return cart;
		}

		/**
		 * Sends the local row id as the cart id, so child items can point at their parent through
		 * parentLineItem.
		 */
		private SavedCartItem toSavedItem(CartItemRow row) {
			SavedCartItem item = new SavedCartItem();
			item.setCartId(Long.toString(row.id));
			item.setProductId(row.productId);
			item.setProductDescription(row.productDescription);
			item.setQuantity(row.quantity);
			item.setUom(row.uom);
			item.setUomQty(row.uomQty);
			item.setUnitPrice(row.unitPrice);
			item.setPrice(row.price);
			item.setPricePerQty(row.pricePerQty);
			item.setPriceUom(row.priceUom);
			item.setSellPackQty(row.sellPackQty);
			item.setComment(row.comment);
			item.setImageUrl(row.thumbnailUrl);

			if(row.parentId != null) {
				item.setParentLineItem(Long.toString(row.parentId));
				item.setChildMultiplier(Integer.toString(row.childMultiplier));
			}

			return item;
		}
	}

	/**
	 * Replaces the local cart with the server's saved cart for the current user.
	 */
	private static class DownloadCartTask extends NovoAsyncTask<Void> {
		@Override
		protected Void computeInBackground(Context context) throws Exception {
			ContentResolver cr = context.getContentResolver();
			NovoUser user = NovoUser.getCurrentUser();
			String branchAlias = user != null ? user.getAlias() : null;

			if(StringUtils.isNullOrEmpty(branchAlias)) {
				branchAlias = user != null ? user.getUsername() : null;
			}

			if(StringUtils.isNullOrEmpty(branchAlias)) {
				return null;
			}

			ObjectRequest request = ObjectRequest.GET("/sales/users/", SavedCartItem.SavedCart.class)
					.appendPathComponent(branchAlias)
					.appendPathComponent("cart/savedCart");
			NovoRestCall<SavedCartItem.SavedCart> call = new NovoRestCall<>(request);
			NovoRestCall.Response<SavedCartItem.SavedCart> response = call.execute(context);

			if(response.error != null) {
				setError(response.error);
			} else {
				// Local rows and order rows are deleted only after a successful response; on error
				// the local cart stays as it was. A successful but empty saved cart leaves the
				// local cart empty.
				clearLocal(context);
				if(response.result != null && CollectionUtils.hasItems(response.result.getSavedCartItems())) {
					for(SavedCartItem item : response.result.getSavedCartItems()) {
						insertSavedItem(item, cr);
					}
				}

				// The cached count is set here, and listeners receive it in onTaskResult.
				itemCount = countItems(cr, false);
			}

			return null;
		}

		@Override
		protected void onTaskResult(Void result, Exception error) {
			super.onTaskResult(result, error);

			// Notifies even when the download failed, passing the unchanged cached count.
			notifyCartCount(itemCount);
		}
	}

	/**
	 * Prices the lines of an existing order release and appends them to the cart as new rows.
	 */
	private static class RepriceOrderTask extends NovoAsyncTask<Void> {
		private OrderRelease release;

		public RepriceOrderTask(OrderRelease orderRelease) {
			this.release = orderRelease;
		}

		@Override
		protected Void computeInBackground(Context context) throws Exception {
			ContentResolver cr = context.getContentResolver();

			List<CartItemPriceId> items = this.buildRepriceIds();

			if(CollectionUtils.hasItems(items)) {
				NovoRestCall.Response<CartItemPrice.CartItemPriceList> response = requestReprice(context, items, false);

				if (response.error != null) {
					setError(response.error);
				} else {
					// The returned items carry the order line item ids as cart ids; applyReprice
					// uses them to find each line.
					applyReprice(response.result.getItems(), cr);
				}
			}

			return null;
		}

		@Override
		protected void onTaskResult(Void result, Exception error) {
			super.onTaskResult(result, error);
			// insertLines has already refreshed itemCount in the background.
			notifyCartCount(itemCount);

		}

		protected List<CartItemPriceId> buildRepriceIds() throws Exception {
			// Returns null when there is nothing to price; computeInBackground treats that the
			// same as an empty list.
			if(this.release == null || !CollectionUtils.hasItems(this.release.getOrderLines())) {
				return null;
			}

			List<CartItemPriceId> items = new ArrayList<>();

			for(OrderLine line : release.getOrderLines()) {
				// Job management lines are not sent for repricing.
				if(!line.isJobManagementLine()) {
					CartItemPriceId id = new CartItemPriceId();
					// The order line item id travels as the cart id so the response can be matched
					// in findLine. No quantity is set on the id.
					id.setCartId(line.getLineItemId());
					id.setProductId(line.getProductId());
					items.add(id);
				}
			}

			return items;
		}

		protected void applyReprice(List<CartItemPrice> prices, ContentResolver cr) throws Exception {
			if(!CollectionUtils.hasItems(prices)) {
				return;
			}

			List<CartLine> lines = new ArrayList<>();
			CartLine line;

			for(CartItemPrice price : prices) {
				OrderLine orderLine = this.findLine(price);

				if(orderLine == null) {
					// no matching order line found
					continue;
				}

				// The server price becomes the new line's ProductPrice, and the UOM and sell pack
				// come from priceUomAndPack.
				ProductPrice productPrice = new ProductPrice();
				productPrice.setPrice(price.getPrice());
				productPrice.setUnitPrice(price.getUnitPrice());
				productPrice.setUom(price.getPriceUom());
				productPrice.setPricePerQty(price.getPricePerQty());

				Pair<ProductUOMTable.UOM, ProductPackInfo> uomPack = priceUomAndPack(price);

				Product product = new Product();
				product.setProductId(orderLine.getProductId());
				product.setDescription(orderLine.getProductDescription());
				product.setThumbnailURL(orderLine.getThumbnailURL());
				product.setPrice(productPrice);
				product.setPackInfo(uomPack.second);

				// The cast to int drops any fraction of the order quantity. The new rows have no
				// parent and no comment.
				line = new CartLine(product, (int)orderLine.getOrderQuantity(), uomPack.first);
				lines.add(line);
			}

			// Appends the rows; existing cart rows are not removed.
			insertLines(lines, cr);
		}

		/**
		 * Linear search in which the first order line whose id equals the returned cart id wins;
		 * returns null when none matches.
		 */
		private OrderLine findLine(CartItemPrice price) {
			for(OrderLine line : this.release.getOrderLines()) {
				if(line.getLineItemId().equals(price.getCartId())) {
					return line;
				}
			}

			return null;
		}
	}

	/**
	 * Loader that runs readRows in the background and keeps the last result, so a restarted loader
	 * delivers it without querying again.
	 */
	private static class CartLoader extends android.support.v4.content.AsyncTaskLoader<List<CartItemRow>> {
		private List<CartItemRow> cachedRows;

		public CartLoader(@NonNull Context context) {
			super(context);
		}

		@Override
		protected void onReset() {
			super.onReset();

			onStopLoading();

			cachedRows = null;
		}

		@Override
		protected void onStartLoading() {
			// A cached result is delivered again without a new query; only an empty cache triggers
			// a load.
			if(cachedRows != null) {
				deliverResult(cachedRows);
			} else {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		@Override
		public void deliverResult(@Nullable List<CartItemRow> data) {
			// Results that arrive after a reset are dropped.
			if(isReset()) {
				return;
			}

			// Cached even while stopped, so the next start delivers it.
			cachedRows = data;

			if(isStarted()) {
				super.deliverResult(cachedRows);
			}
		}

		@Nullable
		@Override
		public List<CartItemRow> loadInBackground() {
			return CartManager.readRows(getContext().getContentResolver());
		}
	}

	//----------------------------------------------------------------------
	private static class CommentUpdate {
		/**
		 * Payload for TASK_UPDATE_COMMENT: the row id, the new text, and whether the text also
		 * replaces product_desc.
		 */
		public long cartItemId;
		public String comment;
		public boolean updateDescription;

		public CommentUpdate(long itemId, String comment, boolean updateDesc) {
			this.cartItemId = itemId;
			this.comment = comment;
			this.updateDescription = updateDesc;
		}
	}

	//----------------------------------------------------------------------

	private static void updateLineValues(CartLine line, ContentResolver cr) {
		// Skips lines without a row id, so a CartLine that did not pass through updateLine changes
		// nothing.
		if(line != null && line.product != null && line.lineId != null) {
			ContentValues c = lineValues(line);
			String[] whereParams = {line.lineId.toString()};
			cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);
		}
	}

	/**
	 * Create the content values for a cart line in preparation for the database
	 */
	private static ContentValues lineValues(CartLine cartLine) {
		// Always fills the product, quantity, UOM, price and sell pack columns. Cost, comment and
		// parent columns are filled only when present, so an update leaves those columns as stored
		// when they are absent.
		ContentValues c = new ContentValues();
		c.put("product_id", cartLine.product.getProductId());
		c.put("product_desc", cartLine.product.getDescription());
		c.put("quantity", cartLine.quantity);
		// uom must not be null; each line built in this file sets one.
		c.put("uom", cartLine.uom.getUom());
		c.put("uom_qty", cartLine.uom.getQuantity());

		c.put("thumbnail_url", cartLine.product.getThumbnailURL());

		ProductPrice price = cartLine.product.getPrice();

		if(price != null) {
			c.put("unit_price", price.getUnitPrice());
			c.put("price", price.getPrice());
			c.put("price_uom", price.getUom());
			c.put("price_per_qty", price.getPricePerQty());
		} else {
			//pricing information not provided by server, so use product info in client
			ProductUOMTable.UOM uom = cartLine.product.getUomTable().getDefaultUom(ProductUOMTable.DefaultType.Sales);
			// With no price on the product, the line stores zero prices and takes its price UOM
			// from the product's default sales UOM.
			c.put("unit_price", 0.0);
			c.put("price", 0.0);
			c.put("price_uom", uom.getUom());
			c.put("price_per_qty", uom.getQuantity());
		}

		ProductCost cost = cartLine.product.getCost();

		// Cost is written only when the product carries it; otherwise the columns keep their
		// stored or default values.
		if(cost != null) {
			c.put("cogs_cost", nonNullOrZero(cost.getCogs()));
			c.put("comm_cost", nonNullOrZero(cost.getComm()));
			c.put("cogs_gp", nonNullOrZero(cost.getCogsGP()));
			c.put("comm_gp", nonNullOrZero(cost.getCommGP()));
		}

		ProductPackInfo packInfo = cartLine.product.getPackInfo();

		if(packInfo != null) {
			c.put("sell_pack_qty", packInfo.getSellPackQty());
		} else {
			// Without pack info the sell pack is 1.
			c.put("sell_pack_qty", 1);
		}

		// Empty comments are not written, so an update with no comment keeps the stored one.
		if(!StringUtils.isNullOrEmpty(cartLine.comment)) {
			c.put("comment", cartLine.comment);
		}

		// Present only for child lines built by insertChildren.
		if(cartLine.parentId != null) {
			c.put("parent_id", cartLine.parentId);
		}

		if(cartLine.parentQtyMult != null) {
			c.put("parent_qty_mult", cartLine.parentQtyMult);
		}

		return c;
	}

	private static Double nonNullOrZero(Double value) {
		return value == null ? 0.0 : value;
	}

	/**
	 * Returns the provider's new row id parsed from the returned URI, or 0 when the line or its
	 * product is null.
	 */
	private static long insertLine(CartLine cartLine, ContentResolver cr) {
		if(cartLine != null && cartLine.product != null) {
			ContentValues c = lineValues(cartLine);
			Uri insertedUri = cr.insert(ProviderContract.CartItems.contentUri, c);
			return ContentUris.parseId(insertedUri);
		}

		return 0;
	}

	/**
	 * Inserts plain rows without child pricing, and refreshes itemCount without notifying
	 * listeners.
	 */
	static void insertLines(List<CartLine> cartLines, ContentResolver cr) {
		if (!CollectionUtils.hasItems(cartLines)) {
			return;
		}

		for (CartLine line : cartLines) {
			insertLine(line, cr);
		}

		itemCount = countItems(cr, false);
	}

	/**
	 * Insert priced child lines under the given parent line, scaling their
	 * quantities by the parent's quantity and UOM quantity
	 */
	private static void insertChildren(long parentCartId, List<CartItemPrice> children, ContentResolver cr) {
		if(CollectionUtils.isEmpty(children)) {
			return;
		}

		String where = "_id = ?";
		String[] whereParams = {Long.toString(parentCartId)};

		// The parent row's quantity and UOM quantity are read back from the table; a missing row
		// or a null cursor uses 1 for both.
		Cursor cursor = cr.query(ProviderContract.CartItems.contentUri, QuantityColumns.COLUMNS, where, whereParams, null);
		int parentQty, parentUOM;

		if(cursor != null) {
			if(cursor.moveToNext()) {
				parentQty = cursor.getInt(1);
				parentUOM = cursor.getInt(2);
			} else {
				parentQty = 1;
				parentUOM = 1;
			}

			cursor.close();
		} else {
			parentQty = parentUOM = 1;
		}

		List<CartLine> lines = new ArrayList<>();
		CartLine line;

		//create CartLine objects to be inserted
		for(CartItemPrice pricedChild : children) {
			ProductPrice price = new ProductPrice();
			price.setPrice(pricedChild.getPrice());
			price.setUnitPrice(pricedChild.getUnitPrice());
			price.setUom(pricedChild.getPriceUom());
			price.setPricePerQty(pricedChild.getPricePerQty());

			Pair<ProductUOMTable.UOM, ProductPackInfo> uomPack = priceUomAndPack(pricedChild);

			Product product = new Product();
			product.setProductId(pricedChild.getProductId());
			product.setDescription(StringUtils.emptyIfNull(pricedChild.getDescription()));
			product.setThumbnailURL(StringUtils.emptyIfNull(pricedChild.getImageUrl()));
			product.setPrice(price);
			product.setPackInfo(uomPack.second);

			// Missing quantities fall back to 1.
			int quantity = NullSafeValues.unboxIntOr(pricedChild.getQuantity(), 1);
			int uomQty = NullSafeValues.unboxIntOr(uomPack.first.getQuantity(), 1);

			// Example: parent UOM quantity 12, 2 required per parent unit, child UOM quantity 6
			// gives (12*2)/6=4 per parent unit, and times a parent quantity of 3 gives 12. Integer
			// division truncates.
			int convertedQty = (parentUOM * quantity) / uomQty;
			int totalQty = convertedQty * parentQty;

			line =  new CartLine(product, totalQty, uomPack.first);
			line.parentId = parentCartId;
			// Stores the required quantity per parent unit so that updateChildQuantities can
			// repeat this calculation when the parent changes.
			line.parentQtyMult = quantity;
			lines.add(line);
		}

		insertLines(lines, cr);
	}

	private static void insertSavedItem(SavedCartItem savedItem, ContentResolver cr) {
		if(savedItem == null) {
			return;
		}

		ContentValues c = savedItemValues(savedItem);
		cr.insert(ProviderContract.CartItems.contentUri, c);
	}

	private static ContentValues savedItemValues(SavedCartItem item) {
		ContentValues c = new ContentValues();

		// Reusing the saved cart id as _id keeps the saved parentLineItem references pointing at
		// the right rows; a non-numeric id lets the provider assign one.
		Long id = StringUtils.toLongOrNull(item.getCartId());

		if(id != null) {
			c.put("_id", id);
		}

		c.put("product_id", item.getProductId());
		c.put("product_desc", item.getProductDescription());
		c.put("quantity", item.getQuantity());
		c.put("uom", item.getUom());
		c.put("uom_qty", item.getUomQty());
		c.put("unit_price", item.getUnitPrice());
		c.put("price", item.getPrice());
		c.put("price_per_qty", item.getPricePerQty());
		c.put("price_uom", item.getPriceUom());
		c.put("sell_pack_qty", item.getSellPackQty());
		c.put("comment", item.getComment());
		c.put("thumbnail_url", item.getImageUrl());

		Long parentId = StringUtils.toLongOrNull(item.getParentLineItem());

		if(parentId != null) {
			c.put("parent_id", parentId);
			// The multiplier falls back to 1, the default passed in.
			c.put("parent_qty_mult", StringUtils.toInt(item.getChildMultiplier(), 1));
		}

		return c;
	}

	/**
	 * Chooses the UOM a priced line is stored in, and its sell pack, from the price's default UOM,
	 * default quantity and sell pack. Zero or null numbers count as 1, and a null UOM counts as
	 * ea.
	 */
	private static Pair<ProductUOMTable.UOM, ProductPackInfo> priceUomAndPack(CartItemPrice price) {
		ProductPackInfo packInfo = new ProductPackInfo();
		ProductUOMTable.UOM priceUom = new ProductUOMTable.UOM();

		//for when repricing, figure out the cart item UOM and sell pack data
		String itemUom = price.getDefaultUom();
		int sellPack = NullSafeValues.unboxInt(price.getSellPackQty());
		int pricedQty = NullSafeValues.unboxInt(price.getDefaultQty());
		int itemQty = pricedQty == 0 ? 1 : pricedQty;

		//set defaults if needed
		itemUom = itemUom == null ? "ea" : itemUom;
		sellPack = sellPack == 0? 1 : sellPack;
		pricedQty = pricedQty == 0? 1 : pricedQty;

		// A sell pack that is not a whole number of default UOMs forces the lowest UOM with
		// quantity 1. Example: sell pack 10 and default quantity 4 give 10%4=2, so the lowest UOM,
		// quantity 1 and sell pack 10.
		if(sellPack%itemQty != 0 && sellPack > 1) {
			//use the lowest uom
			priceUom.setUom(price.getLowestUom());
			priceUom.setQuantity(1);

			packInfo.setSellPackQty(sellPack);
		} else {
			// Sell pack 1 with default quantity 4 lands here, because 1%4 is not 0 but the pack is
			// not above 1. The result is UOM quantity 4 and sell pack 1.
			if(sellPack < itemQty) {
				priceUom.setUom(itemUom);
				priceUom.setQuantity(pricedQty);

				packInfo.setSellPackQty(sellPack);
			} else {
				// Example: sell pack 12 and default quantity 4 give 12%4=0 and 12>=4, so UOM
				// quantity 4 and sell pack 12/4=3.
				priceUom.setUom(itemUom);
				priceUom.setQuantity(itemQty);

				//sell pack counted in units of the item quantity
				int sellPackQty = sellPack/itemQty;
				packInfo.setSellPackQty(sellPackQty);
			}
		}

		return Pair.create(priceUom, packInfo);
	}

	//----------------------------------------------------------------------

	private static void applyRepriceResults(List<CartItemPrice> prices, ContentResolver cr) {
		// Writes server prices back by cart id. Price and cost columns change only on rows without
		// an override, while availability changes on every matched row.
		if(CollectionUtils.isEmpty(prices)) {
			return;
		}

		String[] whereParams = new String[1];

		for(CartItemPrice price : prices) {
			whereParams[0] = price.getCartId();

			ContentValues c = new ContentValues();
			//change the prices only if there is not a price override
			if(!hasPriceOverride(whereParams, cr)) {
				c.put("price", price.getPrice());
				c.put("price_uom", price.getPriceUom());
				c.put("unit_price", price.getUnitPrice());
				c.put("price_per_qty", price.getPricePerQty());
				//store other new pricing fields
				c.put("cogs_cost", nonNullOrZero(price.getCogsCost()));
				c.put("comm_cost", nonNullOrZero(price.getCommCost()));
				c.put("cogs_gp", nonNullOrZero(price.getCogsGP()));
				c.put("comm_gp", nonNullOrZero(price.getCommGP()));
				c.put("current_basis", price.getCurrentBasis());
				c.put("current_formula", price.getCurrentFormula());
				c.put("unit_cogs_cost", nonNullOrZero(price.getUnitCogsCost()));
				c.put("unit_comm_cost", nonNullOrZero(price.getUnitCommCost()));
				// Stored as a JSON array string, which is empty when the list is empty.
				c.put("basis_name_list", toJson(price.getBasisNames()));
			}

			//regardless of a price override, we still want to update the product's availability
			c.put("avail_type", price.getAvailType());
			c.put("avail_cmt", price.getAvailComment());

			cr.update(ProviderContract.CartItems.contentUri, c, "_id = ?", whereParams);
		}
	}

	/**
	 * Reads the override flag of the row named in whereParams; a missing row or a null cursor
	 * counts as no override.
	 */
	private static boolean hasPriceOverride(String[] whereParams, ContentResolver cr) {
		String cols[] = {"has_prc_ovrd"};
		Cursor cursor = cr.query(ProviderContract.CartItems.contentUri, cols, "_id = ?", whereParams, null);

		if(cursor != null) {

			if(cursor.moveToNext()) {
				boolean overridden = cursor.getInt(0) == 1;
				cursor.close();
				return overridden;
			}

			cursor.close();
		}

		return false;
	}

	/**
	 * Empties the cart and its order rows and recomputes itemCount, without notifying listeners.
	 */
	static void clearLocal(Context context) {
		ContentResolver cr = context.getContentResolver();
		cr.delete(ProviderContract.CartItems.contentUri, null, null);
		itemCount = countItems(cr, false);
		OrderManager.deleteOrderRows(cr);
	}

	/**
	 * Posts the item list to /sales/customers/{ship-to id}/cart/reprice. A ship branch is sent
	 * only when requested: first the default from OrderManager, then the user's default branch,
	 * otherwise null.
	 */
	private static NovoRestCall.Response<CartItemPrice.CartItemPriceList> requestReprice(Context context, List<CartItemPriceId> cartItems,
																		   boolean considerShipBranch) {
		String shipBranchId = null;

		if (considerShipBranch) {
			shipBranchId = OrderManager.defaultShipBranch(context);

			if(StringUtils.isNullOrEmpty(shipBranchId)) {
				User user = UserSessionManager.getUser();

				if(user != null) {
					AuthBranch defaultBranch = user.getDefaultBranch();

					if (defaultBranch != null) {
						shipBranchId = defaultBranch.getId();
					}
				}
			}
		}

		CartItemPriceId.CartItemPriceIdList requestObject = new CartItemPriceId.CartItemPriceIdList();
		requestObject.setItems(cartItems);
		requestObject.setShipBranch(shipBranchId);

		ObjectRequest request = ObjectRequest.POST("/sales/customers", CartItemPrice.CartItemPriceList.class)
				.appendPathComponent(UserSessionManager.getShipToId())
				.appendPathComponent("/cart/reprice")
				.setRequestObject(requestObject);
		NovoRestCall<CartItemPrice.CartItemPriceList> call = new NovoRestCall<>(request);

		return call.execute(context);
	}

	/**
	 * Package-level reprice that never sends a ship branch.
	 */
	static Exception sync(Context context) {
		return sync(context, false);
	}

	/**
	 * Reprice the cart lines against the server and store the results.
	 * Returns the error if repricing failed, otherwise null.
	 */
	private static Exception sync(Context context, boolean considerShipBranch) {
		// Exceptions are returned instead of thrown, so CartUpdateTask keeps its local edits and
		// only records the failure.
		try {
			ContentResolver cr = context.getContentResolver();
			List<CartItemPriceId> cartLines = readCartLines(cr);

			// When nothing can be priced, for example a cart of only comment or not-found lines,
			// returns null without a server call.
			if(!CollectionUtils.hasItems(cartLines)) {
				return null;
			}

			NovoRestCall.Response<CartItemPrice.CartItemPriceList> response = requestReprice(context, cartLines, considerShipBranch);
			Exception error = response.error;

			if(error == null) {
				applyRepriceResults(response.result.getItems(), cr);
				return null;
			}

			return error;
		} catch(Exception ex) {
			return ex;
		}
	}

	/**
	 * Decodes basis_name_list. Empty input or unreadable JSON yields an immutable empty list, not
	 * null.
	 */
	public static List<String> parseStringList(String json) {
		try {
			if(StringUtils.isNullOrEmpty(json)) {
				return Collections.emptyList();
			}

			ObjectMapper mapper = NovoSdk.getConfiguration().getObjectMapper();
			return mapper.readValue(json,
					mapper.getTypeFactory().constructCollectionType(ArrayList.class, String.class));
		} catch(IOException ex) {
			return Collections.emptyList();
		}
	}

	/**
	 * Encodes the basis names. An empty or null list, or a write failure, gives the empty string,
	 * which parseStringList reads back as an empty list.
	 */
	public static String toJson(List<String> items) {
		try {
			if(CollectionUtils.hasItems(items)) {
				ObjectMapper mapper = NovoSdk.getConfiguration().getObjectMapper();
				return mapper.writeValueAsString(items);
			}
		} catch(IOException ex) {}

		return "";
	}

	/**
	 * Count the number of cart rows, excluding comment lines unless
	 * includeCommentLine is set. Returns -1 if the count failed.
	 */
	private static int countItems(ContentResolver cr, boolean includeCommentLine) {
		try {
			String columns[] = {"_id"};
			String where = includeCommentLine ? null : "product_id<> 'C'";

			Cursor cursor = cr.query(ProviderContract.CartItems.contentUri, columns, where, null, null);

			// A null cursor or any exception ends in -1, which the callers treat as an unknown
			// count.
			if(cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				return count;
			}
		} catch(Exception ex) {}

		return -1;
	}

	/**
	 * Builds the reprice request from every row except comment and not-found lines, children
	 * included. The quantity sent is quantity times uom_qty, so 3 of a UOM of 12 becomes 36.
	 */
	private static  List<CartItemPriceId> readCartLines(ContentResolver cr) {
		List<CartItemPriceId> results = new ArrayList<>();
		Cursor cursor = null;

		try {
			cursor = cr.query(ProviderContract.CartItems.contentUri, CartColumns.COLUMNS, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String productId = cursor.getString(1);
					if (!"***ProductNotFound***".equals(productId)
							&& !"C".equals(productId)) {
						CartItemPriceId item = new CartItemPriceId();
						item.setCartId(cursor.getString(0));
						item.setProductId(productId);
						item.setQuantity(cursor.getInt(3) * cursor.getInt(5));
						results.add(item);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return results;
	}


	/**
	 * Reads every row once. Rows with a parent_id go into lists keyed by that id and the rest into
	 * the result; each list is then attached to its parent. Children whose parent is not a
	 * top-level row are not returned. Rows come in the provider's default order.
	 */
	@SuppressLint("UseSparseArrays")
	public static List<CartItemRow> readRows(ContentResolver cr) {
		List<CartItemRow> rows = new ArrayList<>();
		Map<Long, List<CartItemRow>> childMap = new HashMap<>();
		Cursor cursor = cr.query(ProviderContract.CartItems.contentUri, CartColumns.COLUMNS, null, null, null);

        if (cursor != null) {
			while (cursor.moveToNext()) {
				CartItemRow row = new CartItemRow(cursor.getLong(0));
				row.productId = cursor.getString(1);
				row.productDescription = cursor.getString(2);
				row.quantity = cursor.getInt(3);
				row.uom = cursor.getString(4);
				row.uomQty = cursor.getInt(5);
				row.price = cursor.getDouble(6);
				row.unitPrice = cursor.getDouble(7);
				row.priceUom = cursor.getString(8);
				row.pricePerQty = cursor.getInt(9);
				row.thumbnailUrl = cursor.getString(10);
				row.comment = cursor.getString(11);

				// just in case it was 0 for some reason
				row.sellPackQty = Math.max(1, cursor.getInt(12));

				row.availType = cursor.getInt(13);
				row.availComment = cursor.getString(14);
				row.cogsCost = cursor.getDouble(15);
		    	row.commCost = cursor.getDouble(16);
		    	row.cogsGp = cursor.getDouble(17);
		    	row.commGp = cursor.getDouble(18);
				row.currentBasis = cursor.getString(19);
				row.currentFormula = cursor.getString(20);
				row.unitCogsCost = cursor.getDouble(21);
		    	row.unitCommCost = cursor.getDouble(22);
		    	row.basisNames = parseStringList(cursor.getString(23));

				// Booleans are stored as integers, and only 1 counts as true.
				row.hasPriceOverride = cursor.getInt(24) == 1;

				row.expanded = cursor.getInt(25) == 1;
				// rows without a parent are top-level lines
				if(!cursor.isNull(26)) {
					row.parentId = cursor.getLong(26);
					row.childMultiplier = cursor.getInt(27);

					// The key is the boxed parent id; a HashMap is used rather than a sparse
					// array, which is what the lint suppression covers.
					List<CartItemRow> children = childMap.get(row.parentId);

					if(children == null) {
						children = new ArrayList<>();
						childMap.put(row.parentId, children);
					}

					children.add(row);
				} else {
					rows.add(row);
				}
			}

			cursor.close();
		}

		for(CartItemRow row : rows) {
			row.children = childMap.get(row.id);
		}

		return rows;
	}

}
