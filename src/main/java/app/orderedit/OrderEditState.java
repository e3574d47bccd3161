/*
 * Holds the editable state of one order release: header overrides, per-line overrides, a pending
 * new comment or product line, and the lines marked deleted. loadRelease attaches fresh overrides,
 * built from the server values, to the order and to each line. getOrCreateOverrides hands out a
 * working copy of the header overrides that becomes the order's own only through commitOverrides;
 * clearOverrides drops the copy. setRelease merges a newly received release into the current one,
 * carrying over line edits whose server values did not change, and saveState and restoreState
 * round-trip every field through a Bundle under fixed keys.
 */
package app.orderedit;

import android.os.Bundle;
import android.text.TextUtils;

import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderLineOverrides;
import com.welviro.oetouch.model.OrderOverrides;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderEditState {

    /**
     * The release being edited; its order and lines carry the committed header and line overrides.
     */
    private OrderRelease release;
    /**
     * Working header copy from getOrCreateOverrides; null means there are no uncommitted header
     * edits, so getEffectiveOverrides falls back to the order's own overrides.
     */
    private OrderOverrides overrides;
    private OrderLine commentLine;
    private OrderLine productLine;
    /**
     * Created on first use by addDeletedLine; null and empty both read as empty through
     * getDeletedLines.
     */
    private List<OrderLine> deletedLines;

    /**
     * Seeds line overrides from the line's current server values so an untouched line reads back
     * unchanged, and attaches them to the line as a side effect; setRelease then overwrites some
     * fields with earlier edits. For an order comment line the text comes from the product
     * description rather than the product comment, and the clear-price and delete flags start
     * false.
     */
    private OrderLineOverrides buildOverrides(OrderLine line) {
        OrderLineOverrides overrides = new OrderLineOverrides();
        String lineComment = line.isOrderCommentLine()
                ? line.getProductDescription() : line.getProductComment();

        overrides.setBasisName(line.getBasisName());
        overrides.setClearPrice(false);
        overrides.setDeleteProduct(false);
        overrides.setFormula(line.getFormula());
        overrides.setLineItemId(line.getLineItemId());
        overrides.setPrice(line.getUnitPrice());
        overrides.setProductComment(lineComment);
        // The order quantity is narrowed to int by the cast because the override quantity is an
        // int.
        overrides.setQuantity((int) line.getOrderQuantity());
        overrides.setGpCogs(line.getGpCogs());
        overrides.setGpComm(line.getGpComm());
        line.setLineOverrides(overrides);
        return overrides;
    }

    /**
     * Copies the header fields the edit screens can change into a new overrides object and
     * attaches it to the order, replacing any overrides it already had.
     */
    private void initOrderOverrides(Order order) {
        OrderOverrides overrides = new OrderOverrides();
        overrides.setCustomerPo(order.getCustomerPo());
        overrides.setReleaseNumber(order.getReleaseNumber());
        overrides.setRequiredDate(order.getRequestedDate());
        overrides.setOrderStatus(order.getOrderStatus());
        overrides.setShipVia(order.getShipVia());
        overrides.setShippingInstructions(order.getShippingInstructions());
        overrides.setInternalNotes(order.getInternalNotes());
        order.setOrderOverrides(overrides);
    }

    /**
     * Builds a comment line that is not yet on the order. "N" is the line item id every new line
     * here gets, and "C" is the product id that the adapter and holders treat as a comment line.
     * The text goes into both the description and the override comment, and the line stays pending
     * until takeNewComment.
     */
    public void startNewComment(String description) {
        commentLine = new OrderLine();
        commentLine.setLineItemId("N");
        commentLine.setProductId("C");
        commentLine.setProductDescription(description);

        OrderLineOverrides overrides = new OrderLineOverrides();
        overrides.setLineItemId(commentLine.getLineItemId());
        overrides.setProductComment(description);
        commentLine.setLineOverrides(overrides);
    }

    public void addDeletedLine(OrderLine line) {
        if (line == null) return;
        if (deletedLines == null) {
            deletedLines = new ArrayList<>();
        }
        deletedLines.add(line);
    }

    /**
     * Builds a pending product line with order quantity zero; qty goes into the ship quantity and
     * into the override quantity, which the holders display. priceUom must not be null, because
     * its unit is read directly.
     */
    public void startNewProduct(String productId, String description,
                                String thumbNailUrl, int qty, ProductUOMTable.UOM priceUom) {
        productLine = new OrderLine();
        productLine.setLineItemId("N");
        productLine.setProductId(productId);
        productLine.setProductDescription(description);
        productLine.setOrderQuantity(0);
        productLine.setOrderUom(priceUom.getUom());
        productLine.setShipQuantity(qty);
        productLine.setThumbnailURL(thumbNailUrl);

        OrderLineOverrides overrides = new OrderLineOverrides();
        overrides.setLineItemId(productLine.getLineItemId());
        overrides.setQuantity(qty);
        productLine.setLineOverrides(overrides);
    }

    /**
     * Creates the working copy on first call from a copy of the order's overrides, so edits do not
     * touch the order until commitOverrides. An existing order must already have overrides
     * attached, as loadRelease and setRelease ensure, for the copy call to work. With no order the
     * copy starts from blank overrides.
     */
    public OrderOverrides getOrCreateOverrides() {
        if (overrides == null) {
            Order order = getOrder();
            if (order != null) {
                overrides = order.getOrderOverrides().copy();
            } else {
                overrides = new OrderOverrides();
            }
        }
        return overrides;
    }

    /**
     * Moves the working copy onto the order and then drops it in every case, so a later
     * getOrCreateOverrides makes a fresh copy; with no release or no order the edits are simply
     * discarded.
     */
    public void commitOverrides() {
        if ((overrides != null) && (release != null)) {
            Order order = release.getOrder();
            if (order != null) {
                order.setOrderOverrides(overrides);
            }
        }
        overrides = null;
    }

    public void clearOverrides() {
        overrides = null;
    }

    public List<OrderLine> getDeletedLines() {
        return (deletedLines == null) ? Collections.<OrderLine>emptyList() : deletedLines;
    }

    /**
     * Returns the uncommitted copy if there is one, else the order's committed overrides, else
     * null when there is no release or no order.
     */
    public OrderOverrides getEffectiveOverrides() {
        if (overrides != null) {
            return overrides;
        } else if (release != null) {
            Order order = release.getOrder();
            if (null != order) {
                return order.getOrderOverrides();
            }
        }
        return null;
    }

    public Order getOrder() {
        return (release != null) ? release.getOrder() : null;
    }

    public OrderRelease getRelease() {
        return release;
    }

    /**
     * Hands over the pending comment line and clears it, so each pending line is taken at most
     * once and a second call returns null.
     */
    public OrderLine takeNewComment() {
        OrderLine commentLine = this.commentLine;
        this.commentLine = null;
        return commentLine;
    }

    public OrderLine takeNewProduct() {
        OrderLine productLine = this.productLine;
        this.productLine = null;
        return productLine;
    }

    /**
     * With no current release, or one without a line list, this is a full loadRelease that
     * discards pending and deleted state. Otherwise releaseIn replaces the current release but
     * keeps the edits: header overrides carry over from the current order, or are built fresh if
     * there is no current order, and the pending and deleted lines are kept. releaseIn must not be
     * null on this path.
     */
    public void setRelease(OrderRelease releaseIn) {
        if ((this.release == null) || (this.release.getOrderLines() == null)) {
            loadRelease(releaseIn);
        } else {
            Order order = releaseIn.getOrder();
            if (order != null) {
                Order existingOrder = getOrder();
                if (existingOrder == null) {
                    initOrderOverrides(order);
                } else order.setOrderOverrides(existingOrder.getOrderOverrides());
            }

            // Each incoming line gets fresh overrides from its server values and is then matched
            // by line item id against the current lines.
            List<OrderLine> lines = releaseIn.getOrderLines();
            if (lines == null) lines = Collections.emptyList();
            List<OrderLine> deletedLines = new ArrayList<>();
            for (OrderLine line : lines) {
                OrderLineOverrides overrides = buildOverrides(line);
                OrderLine existingLine = null;

                for (OrderLine dbLine : release.getOrderLines()) {
                    if (dbLine.getLineItemId().equals(line.getLineItemId())) {
                        existingLine = dbLine;
                        break;
                    }
                }
                // A line missing from the current release is kept as the server sent it, unless
                // its id is in the deleted list; in that case it is collected here for removal
                // below.
                if (existingLine == null) {
                    // Previous edit had the line as deleted - commit the deletion!
                    if (this.deletedLines != null) {
                        for (OrderLine dbLine : this.deletedLines) {
                            if (dbLine.getLineItemId().equals(line.getLineItemId())) {
                                deletedLines.add(line);
                                break;
                            }
                        }
                    }
                } else {
                    // An earlier edit is kept only if the server value behind it is unchanged;
                    // otherwise the fresh server-based override stands. Example: a unit price of
                    // 10.00 both before and after keeps an overridden price of 9.50 together with
                    // its formula, basis, GP and flags; a new server price of 11.00 resets all of
                    // them to the server's values.
                    OrderLineOverrides exOverrides = existingLine.getLineOverrides();
                    if (null != exOverrides) {
                        if (line.getUnitPrice() == existingLine.getUnitPrice()) {
                            overrides.setBasisName(exOverrides.getBasisName());
                            overrides.setClearPrice(exOverrides.getClearPrice());
                            overrides.setDeleteProduct(exOverrides.getDeleteProduct());
                            overrides.setFormula(exOverrides.getFormula());
                            overrides.setGpCogs(exOverrides.getGpCogs());
                            overrides.setGpComm(exOverrides.getGpComm());
                            overrides.setPrice(exOverrides.getPrice());
                            line.setPriceOverride(existingLine.getPriceOverride());
                        }
                        // Quantity is checked on its own, so a price change does not discard an
                        // edited quantity.
                        if (line.getOrderQuantity() == existingLine.getOrderQuantity()) {
                            overrides.setQuantity(exOverrides.getQuantity());
                        }
                        // The server's product comment may be null here, e.g. for a comment line.
                        if (TextUtils.equals(line.getProductComment(), existingLine.getProductComment())) {
                            overrides.setProductComment(exOverrides.getProductComment());
                        }
                    }
                }
            }
            // Remove deleted lines from the release that have been deleted!
            for (OrderLine line : deletedLines) {
                lines.remove(line);
            }
            // Swapped in only at the end, because the matching above reads the previous release's
            // lines.
            release = releaseIn;
        }
    }

    /**
     * Keys must match saveState. A missing key leaves its field null, and the getters treat null
     * as no state.
     */
    public void restoreState(Bundle inState) {
        release = inState.getParcelable("OrderEdits_order");
        overrides = inState.getParcelable("OrderEdits_hdr");
        commentLine = inState.getParcelable("OrderEdits_cmt");
        productLine = inState.getParcelable("OrderEdits_prd");
        deletedLines = inState.getParcelableArrayList("OrderEdits_del");
    }

    public void saveState(Bundle outState) {
        if (release != null) outState.putParcelable("OrderEdits_order", release);
        if (overrides != null) outState.putParcelable("OrderEdits_hdr", overrides);
        if (commentLine != null) outState.putParcelable("OrderEdits_cmt", commentLine);
        if (productLine != null) outState.putParcelable("OrderEdits_prd", productLine);
        // An empty deleted list is not saved and restores as null, which getDeletedLines reads the
        // same way.
        if (CollectionUtils.hasItems(deletedLines)) {
            ArrayList<OrderLine> lines = CollectionUtils.asArrayList(deletedLines);
            outState.putParcelableArrayList("OrderEdits_del", lines);
        }
    }

    /**
     * Resets all edit state and rebuilds overrides from the new release's server values; with null
     * the state is simply left empty. A non-null release must have an order, because
     * initOrderOverrides reads it directly.
     */
    public void loadRelease(OrderRelease orderIn) {
        release = orderIn;
        overrides = null;
        commentLine = null;
        productLine = null;
        deletedLines = null;
        if (orderIn != null) {
            initOrderOverrides(release.getOrder());
            if (CollectionUtils.hasItems(release.getOrderLines())) {
                for (OrderLine line : release.getOrderLines()) {
                    buildOverrides(line);
                }
            }
        }
    }

}
