/*
 * Holds a title and value text view pair, created once per view and reused through the view's tag
 * by fromView.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

public class TitleValueHolder extends OutletHolder {

	@UIOutlet(R.id.title_view)
	public TextView title;

	@UIOutlet(R.id.current_value)
	public TextView value;

	public TitleValueHolder(View view) {
		super(view);
	}

	/**
	 * The tag must be empty or already a TitleValueHolder, otherwise the cast throws.
	 */
	public static TitleValueHolder fromView(View view) {

		Object tag = view.getTag();
		TitleValueHolder holder;

		if (tag == null) {
			holder = new TitleValueHolder(view);
			view.setTag(holder);
		}

		else {
			holder = (TitleValueHolder) tag;
		}

		return holder;
	}
}
