/*
 * Keeps a checked flag for a host view and copies it onto a CheckedTextView, found by id inside
 * that view, each time setChecked or toggle changes the state.
 */
package app.util;

import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.inlinelectric.oetouch.R;

/**
 * Checkable that mirrors its state onto the checked indicator inside a host view.
 */
public class CheckableIndicator implements Checkable {
	private View hostView;
	private CheckedTextView indicatorView;
	private boolean checked;

	public CheckableIndicator(View hostView) {
		this.hostView = hostView;
		checked = false;
	}

	/**
	 * The indicator is looked up lazily and cached. If the host has no such child, the flag still
	 * changes but nothing is shown.
	 */
	private void refreshIndicator() {
		if (indicatorView == null) {
			indicatorView = (CheckedTextView) hostView.findViewById(R.id.checked_indicator);
		}
		if (indicatorView != null) {
			indicatorView.setChecked(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		refreshIndicator();
	}	

	@Override
	public void toggle() {
		setChecked(!checked);
	}

}
