/*
 * Holds an inside and an outside title/value pair plus a separator for one detail row. fromView
 * reuses the holder through the row view's tag, and bind shows each pair only when it has text.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

public class DetailRowHolder extends OutletHolder {
	
	@UIOutlet(R.id.inside_title)
	public TextView insideTitle;
	
	@UIOutlet(R.id.outside_title)
	public TextView outsideTitle;
	
	@UIOutlet(R.id.inside_value)
	public TextView insideValue;
	
	@UIOutlet(R.id.outside_value)
	public TextView outsideValue;
	
	@UIOutlet(R.id.separator)
	public View separator;

	public DetailRowHolder(View view) {
		super(view);
	}
	
	/**
	 * Caches the holder in the view tag so a recycled row view reuses it; the tag must be unset or
	 * already a DetailRowHolder, otherwise the cast throws.
	 */
	public static DetailRowHolder fromView(View view) {

		Object tag = view.getTag();
		DetailRowHolder holder;

		if (tag == null) {
			holder = new DetailRowHolder(view);
			view.setTag(holder);
		}

		else {
			holder = (DetailRowHolder) tag;
		}

		return holder;
	}

	public void bind(String insideText, String outsideText) {
		
		// Null and empty strings count as absent.
		final boolean hasInsideText = !StringUtils.isNullOrEmpty(insideText);
		final boolean hasOutsideText = !StringUtils.isNullOrEmpty(outsideText);
		
		if (hasInsideText) {
			insideTitle.setVisibility(View.VISIBLE);
			insideValue.setVisibility(View.VISIBLE);
			insideValue.setText(insideText);
		}
		
		else {
			// An absent side is hidden with its title, and its value text is cleared so a reused
			// row keeps nothing stale.
			insideTitle.setVisibility(View.GONE);
			insideValue.setVisibility(View.GONE);
			insideValue.setText("");
		}
		
		if (hasOutsideText) {
			outsideTitle.setVisibility(View.VISIBLE);
			outsideValue.setVisibility(View.VISIBLE);
			outsideValue.setText(outsideText);
		}
		
		else {
			outsideTitle.setVisibility(View.GONE);
			outsideValue.setVisibility(View.GONE);
			outsideValue.setText("");
		}
			
		// The separator shows only when both sides show, e.g. inside "5" with outside "" hides it.
		if (hasInsideText && hasOutsideText) {
			separator.setVisibility(View.VISIBLE);
		}
		
		else {
			separator.setVisibility(View.GONE);
		}
	}
}
