/*
 * Binds Android's standard text1, text2 and icon1 ids, each marked not required, and fromView
 * creates one holder per view and caches it in the view's tag.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;

public class TwoLineHolder extends OutletHolder {

	@UIOutlet(required = false, value = android.R.id.text1)
	public TextView title;

	@UIOutlet(required = false, value = android.R.id.text2)
	public TextView subtitle;
	
	@UIOutlet(required = false, value = android.R.id.icon1)
	public ImageView icon;

	public TwoLineHolder(View view) {
		super(view);
	}

	/**
	 * A non-null tag of another type makes the cast throw.
	 */
	public static TwoLineHolder fromView(View view) {

		Object tag = view.getTag();
		TwoLineHolder holder;

		if (tag == null) {
			holder = new TwoLineHolder(view);
			view.setTag(holder);
		}

		else {
			holder = (TwoLineHolder) tag;
		}

		return holder;
	}
}
