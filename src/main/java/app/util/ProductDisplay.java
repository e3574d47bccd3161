package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductAvailability;
import com.welviro.oetouch.model.ProductPrice;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.util.StringUtils;
import com.inlinelectric.oetouch.R;

import java.util.Date;

/**
 * UI-centric product utilities, requiring Android classes.
 */
public class ProductDisplay {
	/**
	 * Formats an availability value.
	 *
	 * @param availQty     available quantity, or a negative availability code
	 * @param defaultUom   UOM if only have numeric availability
	 * @param availDate    date of availability; null if not avail in future
	 * @param customMsg    custom message, used for codes -9010 and -9004
	 */
	@SuppressWarnings("MagicNumber")
	public static String formatAvailability(int availQty, String defaultUom,
			Date availDate, String customMsg, Context context) {
		String avail = null;
		Resources res = context.getResources();

		// Negative values are status codes, not counts; unknown codes, including -9003, fall to
		// "call".
		if (availQty < 0) {
			switch (availQty) {
				case -9010: // call
				case -9004:
					avail = customMsg;
					break;

				case -9009:
					// This code deliberately shows nothing.
					avail = "";
					break;

				case -9008: // job
					avail = res.getString(R.string.avail_job);
					break;

				case -9007: // lot
					avail = res.getString(R.string.avail_lot);
					break;

				case -9006: // shipped
					avail = res.getString(R.string.avail_shipped);
					break;

				case -9005: // direct
					avail = res.getString(R.string.avail_direct);
					break;

				case -9002: // out of stock
					avail = res.getString(R.string.avail_out_of_stock);
					break;

				case -9001: // in stock
					avail = res.getString(R.string.avail_in_stock);
					break;

				default:
					avail = res.getString(R.string.avail_call);
					break;
			}
		}
		else if (availQty == 0) {
			// Zero stock with a date means it is expected then, so the date is shown instead of
			// "out of stock".
			if (availDate != null) {
				avail = NumberFormats.formatDate(availDate);
			}
			else { // (availDate == null)
				avail = res.getString(R.string.avail_out_of_stock);
			}
		}
		else { // (availQty > 0)
			avail = res.getString(R.string.qty_value, NumberFormats.formatIntCount(availQty), defaultUom);
		}

		return avail;
	}

	/**
	 * Formats the product availability. Handles missing product and missing availability
	 * elements.
	 * <p/>
	 * The logic is to expand the availability code. For stocked items, the default UOM is
	 * appended to the availability count.
	 */
	@SuppressWarnings("MagicNumber")
	public static String formatProductAvailability(Product product, Context context) {
		// -9003 is N/A; it reaches the default branch of formatAvailability.
		int availQty = -9003;   // default to N/A
		Date availDate = null;
		String customMsg = null;
		String defaultUom = "ea";

		if (product != null) {
			ProductAvailability availability = product.getAvailability();
			if (availability != null) {
				availQty = availability.getQuantity();
				availDate = availability.getDate();
				customMsg = availability.getCustomMessage();
			}

			ProductUOMTable uomTable = product.getUomTable();
			if (uomTable != null) {
				// This assumes the table always has an inventory default; a null there throws.
				defaultUom = uomTable.getDefaultUom(ProductUOMTable.DefaultType.Inventory).getUom();
			}
		}

		return formatAvailability(availQty, defaultUom, availDate, customMsg, context);
	}

	/**
	 * Compute the extended price based on quantity and uom, rounded to cents.
	 */
	@SuppressWarnings("MagicNumber")
	public static double computeExtendedPrice(int itemQuantity, int itemUomQuantity,
			double unitPrice) {
		// Price in cents
		long extendedCents = Math.round(itemQuantity * itemUomQuantity * unitPrice * 100.0);

		return ((double) extendedCents) / 100.0;
	}

	/**
	 * Format the product list price, or return a default value if not found.
	 *
	 * @param noListPriceResId optional, 0 to omit
	 */
	public static String formatListPrice(Product ci, Context context,
			int listPriceResId, int noListPriceResId) {
		Double listPrice = null;
		String priceUom = null;

		if (ci != null) {
			ProductPrice price = ci.getPrice();
			if (price != null) {
				listPrice = price.getListPrice();
				priceUom = price.getUom();
			}
		}

		return formatUnitPrice(listPrice, priceUom, context,
				listPriceResId, noListPriceResId);
	}

	/**
	 * Convert from inventory units to sales units.
	 *
	 * @param uomTable          optional, to convert from inventory to sales units
	 * @return an int of sales qty and Sales UOM
	 */
	public static Pair<Integer, String> convertToSalesUnits(int inventoryQuantity,
			String inventoryUom, ProductUOMTable uomTable) {
		if (uomTable == null) {
			return Pair.create(inventoryQuantity, inventoryUom);
		}
		else {
			ProductUOMTable.UOM salesUom = uomTable.getDefaultUom(ProductUOMTable.DefaultType.Sales);
			int salesQuantity = salesUom.getQuantity();

			// && binds tighter than ||, so quantities of 0 or 1 are always given the sales UOM. A
			// sales quantity of 0 throws ArithmeticException here.
			if (inventoryQuantity % salesQuantity == 0 && !inventoryUom.equals(salesUom.getUom())
					|| inventoryQuantity <= 1) {
				// Convert this quantity into sales UOM.
				if (inventoryQuantity < salesQuantity) {
					return Pair.create(inventoryQuantity, salesUom.getUom());
				}
				else {
					// e.g. 24 inventory units with a sales quantity of 12 gives (2, sales uom).
					return Pair.create(inventoryQuantity / salesQuantity, salesUom.getUom());
				}
			}
			else {
				return Pair.create(inventoryQuantity, inventoryUom);
			}
		}
	}

	/**
	 * Format additional information on ship location and quantity for a product.
	 *
	 * @return If no ship qty, returns null; else formatted short-string.
	 */
	public static String formatShipQuantity(Product product) {
		if (product == null) {
			return null;
		}

		ProductAvailability availability = product.getAvailability();
		if (availability == null || StringUtils.isNullOrEmpty(availability.getShipQuantity())) {
			return null;
		}

		ProductUOMTable uomTable = product.getUomTable();
		if (uomTable == null) {
			return null;
		}

		String uom = uomTable.getDefaultUom(ProductUOMTable.DefaultType.Inventory).getUom();

		User user = UserSessionManager.getUser();
		if (user == null) {
			return null;
		}
		AuthBranch branch = user.getDefaultBranch();
		if (branch == null) {
			return null;
		}

		int qty = 0;
		try {
			// The ship quantity arrives as text; text that is not a number hides the line instead
			// of showing 0.
			qty = Integer.parseInt(availability.getShipQuantity());
		}
		catch (NumberFormatException nfe) {
			// Invalid qty.
			return null;
		}

		return String.format("%s: %s %s", branch.getName(),
				NumberFormats.formatIntCount(qty), uom);
	}

	/**
	 * Format the product price.
	 *
	 * @param noPriceResId optional, 0 to return an empty string when there is no price
	 * @return If no price, returns no-price string resource if specified; else "".
	 *         If a price exists and a price format resource is specified, it must contain
	 *         a %s to format with product price; else, just the product price string is used as-is.
	 */
	public static String formatPrice(Product product, Context context,
			int priceResId, int noPriceResId) {
		Double price = null;
		String uom = null;
		if (product != null) {
			ProductPrice pinfo = product.getPrice();
			if (pinfo != null) {
				price = pinfo.getPrice();
				uom = pinfo.getUom();
			}
		}

		return formatUnitPrice(price, uom, context,
				priceResId, noPriceResId);
	}

	public static String formatUnitPrice(Double price, String uom, Context context,
			int priceResId, int noPriceResId) {
		Resources res = context.getResources();

		// A price of zero is treated the same as no price.
		if (price == null || price == 0.0d) {
			return noPriceResId != 0 ? res.getString(noPriceResId) : "";
		}
		else {
			String available = res.getString(R.string.unit_price_value,
					NumberFormats.formatDecimalOrEmpty(price), uom);
			// The price resource, if set, wraps the already formatted "price/uom" string.
			return priceResId != 0 ? res.getString(priceResId, available) : available;
		}
	}

	/**
	 * Check if status indicates the product is available.
	 *
	 * @param availability optional, null returns false (not available)
	 * @return boolean
	 */
	public static boolean isAvailable(ProductAvailability availability) {
		int status = (availability != null ? availability.getQuantity() :
				-9002); // out of stock as default
		return isSellableStatus(status);
	}

	/**
	 * Determines if a product is currently backordered. For a product with
	 * availability information, the status must be -9004 or -9010.
	 *
	 * @return boolean
	 */
	public static boolean isBackordered(Product product) {
		if (product != null) {
			ProductAvailability availability = product.getAvailability();
			if (availability != null) {
				return isBackorderStatus(availability.getQuantity());
			}
		}

		return false;
	}

	/**
	 * Determines if a product needs to be called to verify it is in-stock.
	 *
	 * @return boolean
	 */
	public static boolean needsCall(Product product) {
		if (product != null) {
			ProductAvailability availability = product.getAvailability();
			if (availability != null) {
				return isCallStatus(availability.getQuantity());
			}
		}

		return false;
	}

	/**
	 * Checks if status indicates the product can be sold.
	 * <p/>
	 * Cannot sell: 0, out of stock (-9002), N/A (-9003), -9004.
	 */
	@SuppressWarnings({ "MagicNumber", "ControlFlowStatementWithoutBraces" })
	public static boolean isSellableStatus(int status) {
		// The empty statements are meant: each listed status falls through to false, and every
		// other value, including positive counts, is sellable.
		if (0 == status);
		else if (-9002 == status); // Out of stock
		else if (-9003 == status); // N/A
		else if (-9004 == status);
		else return true;
		return false;
	}

	/**
	 * Checks if quantity/status indicates backorder.
	 */
	@SuppressWarnings("MagicNumber")
	public static boolean isBackorderStatus(int status) {
		// -9010 counts as both backorder and call.
		return status == -9004
				|| status == -9010;  // call
	}

	/**
	 * Checks if quantity/status indicates call.
	 */
	@SuppressWarnings("MagicNumber")
	public static boolean isCallStatus(int status) {
		return status == -9010;  // call
	}
}
