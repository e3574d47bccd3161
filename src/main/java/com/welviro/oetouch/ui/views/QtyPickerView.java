package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.util.StringUtils;
import com.inlinelectric.oetouch.R;

import app.util.NumberFormats;

import java.util.List;

/**
 *
 * A view that presents as follows:
 *
 * < [qty text field] >
 *
 * The [qty text field] is a button that when tapped opens up an edit dialog. It displays quantity plus the uom
 *
 */
public class QtyPickerView extends LinearLayout implements View.OnClickListener {

	private Button			editQtyButton;
	private ImageButton		incrementButton;
	private ImageButton		decrementButton;
	private QtyPickerItem	item;

	private QtyPickerViewCallbacks		callbacks;


	/**
	 * getNextitem and getPreviousItem are not called from this view.
	 */
	public static interface QtyPickerViewCallbacks {
		void onQtyChanged(QtyPickerItem item, boolean userSpecified);
		void showQtyPickerDialog(QtyPickerItem item);
		QtyPickerItem getNextitem(QtyPickerItem item);
		QtyPickerItem getPreviousItem(QtyPickerItem item);
	}

	public static class QtyPickerItem {
		public int 			quantity;			// quantity
		public String 		description;
		public String 		imageUrl;
		public String		uom;
		public boolean		isViewOnly = false;
        public List<ProductUOMTable.UOM>    uomChoices;
		public Object		itemTag;			// use this to associate an instance of this item with some other object
	}

	public QtyPickerView(Context context) {
		this(context, null);
	}


	public QtyPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// build the inflated view, then create refs to its components:
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_qty_picker, this, true);

		editQtyButton						= (Button) findViewById(R.id.edit_qty_btn);
		incrementButton						= (ImageButton) findViewById(R.id.qty_up_btn);
		decrementButton						= (ImageButton) findViewById(R.id.qty_down_btn);

		// configure listeners for the various buttons:
		configureButton(editQtyButton);
		configureButton(incrementButton);
		configureButton(decrementButton);
	}


	public void setCallbacks(QtyPickerViewCallbacks callbacks) {
		this.callbacks = callbacks;
	}


	private void configureButton(Button button) {
		// Clearing focusability keeps these buttons from taking focus away from the surrounding
		// row or list, so taps go only to onClick.
		button.setFocusable(false);
		button.setFocusableInTouchMode(false);
		button.setOnClickListener(this);
	}


	private void configureButton(ImageButton button) {
		button.setFocusable(false);
		button.setFocusableInTouchMode(false);
		button.setOnClickListener(this);
	}


	/**
	 * Clicks before setItem has been called are ignored, so adjustQuantity and the dialog never
	 * see a null item.
	 */
	@Override
	public void onClick(View view) {
		if (item == null) {
			return;
		}

        switch (view.getId()) {
            case R.id.qty_up_btn:
                adjustQuantity(1);
                break;

            case R.id.qty_down_btn:
                adjustQuantity(-1);
                break;

            case R.id.edit_qty_btn:
                showQtyDialog();
                break;
        }
	}


    /**
     * adjust the quantity by the given amount and notify the callbacks if it changed
     *
     * @param amount		a positive or negative integer
     */
    private void adjustQuantity(int amount) {

        // calculate the new quantity:
        int newQuantity = item.quantity + amount;
        // With credit allowed the quantity may go below zero; otherwise a decrement at 0 leaves
        // the value unchanged and no callback fires.
        if (!UserSessionManager.isCreditAllowed()) {
            // if credit is not allowed then minimum is 0:
            newQuantity = Math.max(0, newQuantity);
        }

        // if the new quantity is different than the current, apply this and notify the callbacks:
        if (newQuantity != item.quantity) {
            // The display is not refreshed here; the callback owner is expected to call setItem
            // again to show the new value. The false flag marks the change as coming from a step
            // button rather than typed input.
            item.quantity = newQuantity;
            if (callbacks != null) {
                callbacks.onQtyChanged(item, false);
            }
        }
    }


	private void showQtyDialog() {
		if (item != null && callbacks != null) {
			callbacks.showQtyPickerDialog(item);
		}
	}


	/**
	 * Requires a non-null item; for example quantity 3 and uom "EA" show "3 EA", while a null or
	 * empty uom shows just the formatted number.
	 */
	private void updateDisplay() {
		// update the value displayed in the button (i.e. the qty followed by the uom):
		String qtyDisplay = NumberFormats.formatIntCount(item.quantity);
		if (!StringUtils.isNullOrEmpty(item.uom)) {
			qtyDisplay = String.format("%s %s", qtyDisplay, item.uom);
		}
		editQtyButton.setText(qtyDisplay);

		// View-only items hide the step buttons and disable the edit button, so no click path can
		// change the quantity.
		if (item.isViewOnly) {
			incrementButton.setVisibility(View.GONE);
			decrementButton.setVisibility(View.GONE);
			editQtyButton.setEnabled(false);
		} else {
			incrementButton.setVisibility(View.VISIBLE);
			decrementButton.setVisibility(View.VISIBLE);
			editQtyButton.setEnabled(true);
		}
	}


	/**
	 * Passing null will fail in updateDisplay, since it reads item fields without a check.
	 */
	public void setItem(QtyPickerItem item) {
		this.item = item;
		updateDisplay();
	}
}
