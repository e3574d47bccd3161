/*
 * Shows a static scanner reset page: the toolbar gets the scanner_reset title and the view is the
 * page_scanner_reset layout, with no state or logic of its own.
 */
package app.screens;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welviro.oetouch.ui.ApplicationPage;
import com.inlinelectric.oetouch.R;
import toolbar.ToolbarConfig;

public class ScannerResetFragment extends ApplicationPage {

	@Override
	protected void configureToolbar(ToolbarConfig toolbar) {
		toolbar.setTitle(R.string.scanner_reset);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.page_scanner_reset);
	}
}
