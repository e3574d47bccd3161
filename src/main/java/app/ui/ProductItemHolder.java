/*
 * Binds a full Product into a list row and reports add-to-cart taps to a listener, keeping the
 * last bound product for that callback. The constructor shows the cart button, hides the quantity
 * and registers itself as the button's click handler.
 */
package app.ui;

import android.view.View;

import com.welviro.oetouch.model.Product;
import image.cache.ImageDisplayer;

public class ProductItemHolder extends ProductHolder implements View.OnClickListener {
	
	private OnProductClickListener listener;
	private Product product;

	public ProductItemHolder(View view, ImageDisplayer imageLoader, int imageSize) {
		super(view, imageLoader, imageSize);

		this.setAddToCartVisible(true);
		this.setQuantityVisible(false);
		
		if (addToCartButton != null) {
			addToCartButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Taps are ignored until both bind and setListener have run.
	 */
	@Override
	public void onClick(View view) {
		
		if (listener != null && product != null) {
			listener.onProductClick(product);
		}
	}

	public void setListener(OnProductClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Keeps the product for onClick, then fills every part of the row from it; product must be
	 * non-null.
	 */
	public void bind(Product product) {
		this.product = product;
		
		bindImage(product.getThumbnailURL());
		bindDescription(product.getDescription());
		
		bindUnitPrice(product);
		bindProductAvailability(product);
		bindShipAvailability(product);
		bindPartNumber(product.getCustomerPartNumber());
	}

	public interface OnProductClickListener {
		void onProductClick(Product item);
	}
}
