/*
 * Holds six text views of a product detail layout, each tied to a view id by its annotation, with
 * no behavior beyond the base holder's constructor.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

public class ProductDetailHolder extends OutletHolder {
	
	@UIOutlet(R.id.prd_desc_view)
	public TextView description;
	
	@UIOutlet(R.id.upc_view)
	public TextView upc;
	
	@UIOutlet(R.id.epn_view)
	public TextView extendedPrice;
	
	@UIOutlet(R.id.cat_num_view)
	public TextView catalogNumber;
	
	@UIOutlet(R.id.nstk_msg_view)
	public TextView nonStockMessage;
	
	@UIOutlet(R.id.cust_po_view)
	public TextView customerPo;

	public ProductDetailHolder(View view) {
		super(view);
	}
}
