package app.util;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.widget.EditText;

import app.data.SettingsStore;

import com.inlinelectric.oetouch.R;

public abstract class AllCapsFilter {
	public static void applyAllCapsToSearch(Context context, SearchView searchView) {
		EditText et = (EditText) searchView.findViewById(R.id.search_src_text);

		if (et != null) {
			applyAllCaps(context, et);
		}
	}

	/**
	 * Apply an #AllCaps InputFilter on one or more edittext views, if needed
	 * based on the #isAllCapsText settings.
	 */
	public static void applyAllCaps(Context context, EditText... ets) {
		// Nothing to do without a context or views; this also lets callers pass an empty varargs
		// list.
		if (context == null || ets == null || ets.length == 0) {
			return;
		}

		if (!SettingsStore.loadSettings(context).isAllCapsText()) {
			return;
		}

		// Don't clobber the existing filters, if any.
		for (EditText et : ets) {

			InputFilter[] filters = et.getFilters();
			// No filters: install AllCaps alone.
			if (filters == null || filters.length == 0) {
				et.setFilters(new InputFilter[] {
					new InputFilter.AllCaps()
				});
			}
			else {
				int len = filters.length;
				// Existing filters are kept in order and AllCaps runs last. Calling this twice on
				// one view appends a second AllCaps.
				InputFilter[] newFilters = new InputFilter[len + 1];
				System.arraycopy(filters, 0, newFilters, 0, len);

				newFilters[len] = new InputFilter.AllCaps();
				et.setFilters(newFilters);
			}
		}
	}
}
