/*
 * Shows text in upper case by returning an upper-cased copy of the source for display, using the
 * locale that the context's configuration reports when the method is created.
 */
package allcaps;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.RestrictTo;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * This transformation method causes all characters in a text segment to be capitalized
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AllCapsTransformationMethod implements TransformationMethod {
	private Locale locale;

	public AllCapsTransformationMethod(Context context) {
		// The locale is read once here, so a later change to the device locale does not affect an
		// existing instance.
		this.locale = context.getResources().getConfiguration().locale;
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		if (source == null) {
			return null;
		}
		// The result is a plain String, so any styling spans on the source are not carried over.
		return source.toString().toUpperCase(locale);
	}

	/**
	 * Focus changes do not alter the display, so there is nothing to do here.
	 */
	@Override
	public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
	}
}
