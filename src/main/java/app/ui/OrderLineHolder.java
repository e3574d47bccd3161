/*
 * Binds an order line into a product row, reusing ProductHolder's image, description,
 * availability, quantity and price bindings. Stock lines show full pricing. Nonstock lines show a
 * fixed icon and a not-found message in purple, and the old price color is saved so the next stock
 * bind can restore it. The layout's note_button may be a toggle or an image button, and the
 * NoteButton wrappers hide that difference. setShipped and setNoteVisible take effect only at the
 * next bind.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.welviro.oetouch.model.OrderLine;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import image.cache.ImageDisplayer;

public class OrderLineHolder extends ProductHolder {
    private NoteButton noteButton;

    /**
     * Lets bind and setNoteClickListener drive either button kind through one interface.
     */
    private interface NoteButton {
        void setClickListener(View.OnClickListener listener);
        void applyVisibility(boolean visible, boolean hasNote);
    }

    private static class ToggleNoteButton implements NoteButton {
        private final ToggleButton button;

        public ToggleNoteButton(ToggleButton button) {
            this.button = button;
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }

        /**
         * A toggle stays visible whenever notes are enabled, and its checked state shows whether
         * the line has a note.
         */
        @Override
        public void applyVisibility(boolean visible, boolean hasNote) {
            if (button != null) {
                if (visible) {
                    button.setVisibility(View.VISIBLE);
                    button.setChecked(hasNote);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    private static class ImageNoteButton implements NoteButton {
        private final ImageButton button;

        private ImageNoteButton(ImageButton button) {
            this.button = button;
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }

        /**
         * An image button appears only when notes are enabled and the line actually has a note.
         */
        @Override
        public void applyVisibility(boolean visible, boolean hasNote) {
            if (button != null) {
                button.setVisibility(visible && hasNote ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Price color replaced by the last nonstock bind; null means the price view already has its
     * normal color.
     */
    private Integer savedTextColor;
    private boolean shipped;
    private boolean noteVisible;

    /**
     * Order rows never show add-to-cart and always show quantity, with fixed order labels; only
     * the price mode varies.
     */
    public OrderLineHolder(
            View v, ImageDisplayer imageLoader,
                  int width, ProductHolder.PriceMode priceMode) {
        super(v, imageLoader, width);
        findNoteButton(v);
        setAddToCartVisible(false);
        setQuantityVisible(true);
        setPriceMode(priceMode);
        setAvailLabel(R.string.ord_avail_label);
        setLongPriceLabel(R.string.short_price_label);
        noteVisible = false;
    }

    /**
     * A missing note_button, or one of another type, leaves noteButton null, which turns the note
     * methods into no-ops.
     */
    private void findNoteButton(View root) {
        View button = root.findViewById(R.id.note_button);
        if (button instanceof ToggleButton) {
            noteButton = new ToggleNoteButton((ToggleButton) button);
        } else if (button instanceof ImageButton) {
            noteButton = new ImageNoteButton((ImageButton) button);
        } else {
            noteButton = null;
        }
    }

    private void bindStockLine(OrderLine line) {
        // The cast truncates, so a shipped quantity of 2.75 displays as 2.
        int qty = (int) (shipped ? line.getShipQuantity() : line.getOrderQuantity());

        bindImage(line.getThumbnailURL());
        bindDescription(line.getProductDescription());
        bindAvailabilityInfo(
                (int) line.getAvailQuantity(), 
                line.getAvailUom(),
                line.getAvailDate(), 
                line.getAvailCustomMessage());
        bindQuantity(qty, line.getOrderUom());
        bindPriceText(line.getUnitPrice(), line.getPriceUom());
        bindExtendedPrice(line.getExtendedPrice());

        // Restores the color that an earlier nonstock bind replaced on this recycled row, then
        // clears it so the restore happens once.
        if (savedTextColor != null) {
            priceView.setTextColor(savedTextColor);
            savedTextColor = null;
        }
    }

    private void bindNonstockLine(OrderLine line) {
        productImage.setImageResource( R.drawable.ic_nonstock );
        bindDescription(line.getProductDescription());
        availabilityView.setText(null);
        bindQuantity((int) line.getOrderQuantity(), line.getOrderUom());
        priceView.setText(R.string.title_prod_not_found);
        // Saves the current price color before tinting purple so bindStockLine can put it back.
        savedTextColor = priceView.getCurrentTextColor();
        priceView.setTextColor(UIUtils.getColor(context, R.color.purple_text));
    }

    public void setNoteClickListener(View.OnClickListener listener) {
        if (noteButton != null) {
            noteButton.setClickListener(listener);
        }
    }

    public void bind(OrderLine line) {
        if (line.isNonstockLine()) {
            bindNonstockLine(line);
        } else {
            bindStockLine(line);
        }
        // Ship availability is hidden for every order line, stock or not.
        setShipAvailVisible(false);

        if (noteButton != null) {
            // Serial numbers count as a note, so a line with serials but no comment still marks
            // the button.
            boolean hasNote = !StringUtils.isNullOrEmpty(line.getProductComment())
                    || !StringUtils.isNullOrEmpty(line.getSerialNumbers());
            noteButton.applyVisibility(noteVisible, hasNote);
        }
    }

    /**
     * Read only in bind, so set it before binding the row.
     */
    public void setNoteVisible(boolean visible) {
        this.noteVisible = visible;
    }

    public void setShipped(boolean ship) {
        this.shipped = ship;
    }
}
