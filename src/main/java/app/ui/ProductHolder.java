/*
 * Binds one product's image, description, prices, availability, ship quantity, order quantity and
 * customer part number into a row's views, and subclasses call the protected bind methods. The
 * constructor reads the hide-pricing setting once, so every price bind shows the hidden-price
 * label while that flag is set. Price visibility follows priceMode: setPriceMode shows the unit
 * price, the extended price or both, and bindExtendedPrice reapplies it before writing. The
 * optional outlets are null-checked wherever used, while the image, unit price and availability
 * binds use their views directly.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductAvailability;
import com.welviro.oetouch.ui.views.AddToCartIcon;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.data.SettingsStore;
import app.util.NumberFormats;
import app.util.ProductDisplay;
import image.cache.ImageDisplayer;

import java.util.Date;

public class ProductHolder extends OutletHolder {

	/**
	 * UnitPrice, the default, shows only the unit price view, ExtendedPrice only the extended one,
	 * and Both shows the two.
	 */
	public enum PriceMode { 
		UnitPrice,
		ExtendedPrice, 
		Both 
	};
	
	@UIOutlet(R.id.prod_img_view)
	protected ImageView productImage;

	@UIOutlet(R.id.prod_desc_view)
	protected TextView descriptionView;

	@UIOutlet(R.id.prod_price_view)
	protected TextView priceView;
	
	@UIOutlet(value = R.id.ext_price_view, required = false)
	protected TextView extendedPriceView;

	@UIOutlet(R.id.prod_avail_view)
	protected TextView availabilityView;
	
	@UIOutlet(value = R.id.ship_avail_view, required = false)
	protected TextView shipAvailView;
	
	@UIOutlet(value = R.id.qty_view, required = false)
	protected TextView quantityView;

	@UIOutlet(value = R.id.add_to_cart_button, required = false)
	protected View addToCartButton;
	
	@UIOutlet(value = R.id.cust_po_view, required = false)
	protected TextView customerPoView;

	protected ImageDisplayer imageLoader;
	protected PriceMode priceMode;
	protected Context context;
	protected int imageSize;
	/**
	 * String resource ids: availLabel wraps non-backordered availability text, longPriceLabel
	 * formats unit prices and extPriceLabel formats the extended price; the first two have
	 * setters.
	 */
	protected int availLabel;
	protected int longPriceLabel;
	protected int extPriceLabel;
	protected boolean hidePrices;

	public ProductHolder(View view, ImageDisplayer imageLoader, int imageSize) {
		super(view);

		this.imageLoader = imageLoader;
		this.imageSize = imageSize;
		this.context = view.getContext();

		priceMode = PriceMode.UnitPrice;
		availLabel = R.string.full_avail_label;
		longPriceLabel = R.string.long_price_label;
		extPriceLabel = R.string.ext_price_label;
		
		// Read once here, so a later settings change only reaches holders created afterwards.
		hidePrices = SettingsStore.loadSettings(view.getContext()).isHidePricing();

		// The instanceof test also covers a missing optional button, since null is never an
		// instance.
		if (addToCartButton instanceof ImageButton) {
			AddToCartIcon.fixIcon(view.getContext(), (ImageButton) addToCartButton);
		}
	}

	/**
	 * Backordered text is shown as formatted, other text goes through the availLabel format, and
	 * an empty result hides the view.
	 */
	protected void bindProductAvailability(Product product) {

		final Resources res = availabilityView.getResources();

		String text;

		if (ProductDisplay.isBackordered(product)) {
			text = ProductDisplay.formatProductAvailability(product, context);
		}
		
		else {
			String avail = ProductDisplay.formatProductAvailability(product, context);
			text = StringUtils.isNullOrEmpty(avail) ? null : res.getString(availLabel, avail);
		}

		if (StringUtils.isNullOrEmpty(text)) {
			availabilityView.setVisibility(View.GONE);
		}

		else {
			availabilityView.setText(text);
			availabilityView.setVisibility(View.VISIBLE);
		}

		// -1 stands in when the product or its availability is null, so the color is still chosen
		// from a code.
		int availCode = -1;

		if (product != null) {
			ProductAvailability availability = product.getAvailability();

			if (availability != null) {
				availCode = availability.getQuantity();
			}
		}

		updateAvailColor(availCode);
	}

	/**
	 * Same flow as bindProductAvailability but built from loose fields, with the quantity itself
	 * choosing the backorder wording and the text color.
	 */
	protected void bindAvailabilityInfo(int quantity, String message, Date date, String quantityMessage) {

		final Resources res = availabilityView.getResources();

		String text;
		
		if (ProductDisplay.isBackorderStatus(quantity)) {
			text = ProductDisplay.formatAvailability(quantity, message, date, quantityMessage, context);
		}

		else {
			String avail = ProductDisplay.formatAvailability(quantity, message, date, quantityMessage, context);
			text = StringUtils.isNullOrEmpty(avail) ? null : res.getString(availLabel, avail);
		}
		
		if (StringUtils.isNullOrEmpty(text)) {
			availabilityView.setVisibility(View.GONE);
		}
		
		else {
			availabilityView.setText(text);
			availabilityView.setVisibility(View.VISIBLE);
		}

		updateAvailColor(quantity);
	}

	/**
	 * Picks the available or not-available color by whether ProductDisplay counts the code as
	 * sellable, resolved through the holder's context.
	 */
	private void updateAvailColor(int availCode) {

		int colorId = ProductDisplay.isSellableStatus(availCode) ? 
			R.color.app_avail : R.color.app_not_avail;

		int color = UIUtils.getColor(this.context, colorId);

		availabilityView.setTextColor(color);
	}

	public void setAvailLabel(int avaiLabel) {
		this.availLabel = avaiLabel;
	}

	/**
	 * Shows the your_pn string filled with the part number, or hides the view when the number is
	 * null or empty; does nothing without the optional view.
	 */
	protected void bindPartNumber(String customerPartNumber) {
		
		if (this.customerPoView != null) {

			if (!StringUtils.isNullOrEmpty(customerPartNumber)) {
				this.customerPoView.setVisibility(View.VISIBLE);
				this.customerPoView.setText(context.getResources().getString(R.string.your_pn, customerPartNumber));
			}

			else {
				this.customerPoView.setVisibility(View.GONE);
			}
		}
	}
	
	protected void bindDescription(String description) {

		if (this.descriptionView != null) {
			this.descriptionView.setText(description);
		}
	}

	/**
	 * Reapplies priceMode first so a reused view gets the right visibility before the Both-mode
	 * branches may hide it.
	 */
	protected void bindExtendedPrice(Double extendedPrice) {

		if (this.extendedPriceView != null) {
			this.setPriceMode(priceMode);

			// The null test comes first because comparing with 0 unboxes the Double; null or 0.0
			// shows the hidden-price label and, in Both mode, also hides the view.
			if (extendedPrice == null || extendedPrice == 0) {
				if (priceMode == PriceMode.Both) {
					this.extendedPriceView.setVisibility(View.GONE);
				}

				this.extendedPriceView.setText(R.string.hidden_price_label);
			}

			else if (hidePrices) {
				// With hidden pricing, Both mode hides the extended view, while the other modes
				// set the hidden-price label; in UnitPrice mode the view is already gone.
				if (priceMode == PriceMode.Both) {
					this.extendedPriceView.setVisibility(View.GONE);
				}
				
				else {
					this.extendedPriceView.setText(R.string.hidden_price_label);
				}
			}

			else {

				// Visible prices fill extPriceLabel with the currency text from NumberFormats.
				String priceText = context.getResources().getString(
					this.extPriceLabel, 
					NumberFormats.formatCurrencyOrEmpty(extendedPrice));

				this.extendedPriceView.setText(priceText);
			}
		}
	}

	/**
	 * Loads the URL as a square of imageSize into the product image view through the shared
	 * loader.
	 */
	protected void bindImage(String url) {
		this.imageLoader.displaySquare(url, this.productImage, this.imageSize);
	}

	protected void bindUnitPrice(Product product) {

		// Hidden pricing wins over the product's price; otherwise ProductDisplay formats it with
		// longPriceLabel and is also given the hidden-price label id.
		if (hidePrices) {
			this.priceView.setText(R.string.hidden_price_label);
		}

		else {
			String price = ProductDisplay.formatPrice(product, this.context, 
				this.longPriceLabel, R.string.hidden_price_label);
			
			this.priceView.setText(price);
		}
	}

	/**
	 * Same rule as bindUnitPrice, applied to a bare price and unit of measure.
	 */
	protected void bindPriceText(Double price, String uom) {
		
		if (hidePrices) {
			this.priceView.setText(R.string.hidden_price_label);
		}
		
		else {
			String priceText = ProductDisplay.formatUnitPrice(
				price, uom, this.context, 
				this.longPriceLabel, R.string.hidden_price_label);
			
			this.priceView.setText(priceText);
		}
	}

	public void setLongPriceLabel(int priceLabel) {
		this.longPriceLabel = priceLabel;
	}

	public void setPriceMode(PriceMode priceMode) {

		this.priceMode = priceMode;

		// These defaults match UnitPrice, which has no case below.
		int unitPriceVisibility = View.VISIBLE;
		int extPriceVisibility = View.GONE;

		switch (this.priceMode) {
		case ExtendedPrice:
			unitPriceVisibility = View.GONE;
			extPriceVisibility = View.VISIBLE;
			break;
		case Both:
			unitPriceVisibility = View.VISIBLE;
			extPriceVisibility = View.VISIBLE;
			break;
		}

		if (this.priceView != null) {
			this.priceView.setVisibility(unitPriceVisibility);
		}

		if (this.extendedPriceView != null) {
			this.extendedPriceView.setVisibility(extPriceVisibility);
		}
	}

	/**
	 * Fills order_qty_label with the quantity and the unit; skipped when the optional view is
	 * absent.
	 */
	public void bindQuantity(int quantity, String uom) {

		if (quantityView != null) {
			Resources res = quantityView.getResources();
			String text = res.getString(R.string.order_qty_label, quantity, uom);

			this.quantityView.setText(text);
		}
	}

	/**
	 * Hides the view when ProductDisplay returns no ship-quantity text; the product must be
	 * non-null because its id is read.
	 */
	protected void bindShipAvailability(Product product) {

		if (shipAvailView == null) return;

		String id = product.getProductId();
		// result is not used
		id.equals("452");
		
		String text = ProductDisplay.formatShipQuantity(product);
		
		if (StringUtils.isNullOrEmpty(text)) {
			shipAvailView.setVisibility(View.GONE);
		}

		else {
			shipAvailView.setVisibility(View.VISIBLE);
			shipAvailView.setText(text);
		}
	}

	/**
	 * This and the three setters below do nothing when their view is absent.
	 */
	public void setAddToCartVisible(boolean visible) {
		
		if (this.addToCartButton == null) {
			return;
		}
		
		this.addToCartButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setAvailabilityVisible(boolean visible) {
		
		if (this.availabilityView == null) {
			return;
		}
		
		this.availabilityView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setQuantityVisible(boolean visible) {
		
		if (this.quantityView == null) {
			return;
		}
		
		this.quantityView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setShipAvailVisible(boolean visible) {
		
		if (this.shipAvailView == null) {
			return;
		}
		
		this.shipAvailView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
}
