/*
 * Holds a temporary list of picked products in one static instance until they are handed to the
 * shared cart. Each added product becomes an item with its own increasing id and goes to the front
 * of the list. Callers read the list through an unmodifiable view, change an item's quantity and
 * unit by id, and remove items. buildSubmitTask then turns the list into cart lines, oldest first.
 * removeItems and clear swap in a new list instead of editing the old one, so a view handed out
 * earlier keeps showing the old contents.
 */
package com.welviro.oetouch.managers;

import android.util.Pair;

import app.util.ProductDisplay;

import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Temporary in-memory cart.
 */
public class ProductCart {
    /**
     * One picked product. updateItem edits quantity and uom, and matches on id, which comes from
     * nextId.
     */
    public static class CartItem {
        public Product product;
        public int quantity;
        public String uom;
        public long id;
    }

    private static final ProductCart instance = new ProductCart();

    private List<CartItem> items = new ArrayList<>();
    /**
     * Only ever incremented, and clear does not reset it, so ids stay distinct across clears.
     */
    private long nextId = 0;

    private ProductCart() { }

    public static void addProduct(Product product) {
        if (product == null) {
            return;
        }
        CartItem item = new CartItem();
        item.id = instance.nextId++;
        item.product = product;
        item.quantity = 0;
        item.uom = "ea";
        ProductPackInfo packInfo = product.getPackInfo();
        if (packInfo != null) {
            // The pair gives the quantity (first) and the unit code (second) that come out of
            // converting the sell pack into sales units.
            Pair<Integer, String> qtyUom = ProductDisplay.convertToSalesUnits(packInfo.getSellPackQty(), packInfo.getSellPackUOM(), product.getUomTable());
            // A single-unit pack starts at quantity 0 but still takes the converted unit. A pack
            // of 12 starts at the converted quantity.
            if (packInfo.getSellPackQty() == 1) {
                item.quantity = 0;
            } else {
                item.quantity = qtyUom.first;
            }
            item.uom = qtyUom.second;
        }
        // Inserting at index 0 keeps the newest product first in getItems.
        instance.items.add(0, item);
    }

    public static void clear() {
        instance.items = new ArrayList<>();
    }

    public static NovoTask buildSubmitTask() {
        if (!CollectionUtils.hasItems(instance.items)) {
            // A null or empty list yields a null task, so callers must check for null before
            // running it.
            return null;
        }
        List<CartManager.CartLine> lines = new ArrayList<>();
        // Walks from the end because items are stored newest first, so the lines come out in the
        // order the products were added.
        for (int i = instance.items.size() - 1; i >= 0; --i) {
            CartItem item = instance.items.get(i);
            // Turns the stored unit code into the product's own UOM entry.
            ProductUOMTable.UOM uom = item.product.getUomTable().findUom(item.uom);
            lines.add(new CartManager.CartLine(item.product, item.quantity, uom));
        }
        return CartManager.addLines(lines);
    }

    public static int size() {
        return instance.items.size();
    }

    public static List<CartItem> getItems() {
        return Collections.unmodifiableList(instance.items);
    }

    public static void removeItems(List<CartItem> toRemove) {
        if (CollectionUtils.hasItems(toRemove)) {
            List<CartItem> newItems = new ArrayList<>(instance.items);
            for (CartItem item : toRemove) {
                // CartItem does not override equals, so only the same objects that getItems
                // returned are removed.
                newItems.remove(item);
            }
            instance.items = newItems;
        }
    }

    /**
     * Ids are distinct, so the loop stops at the first match. An unknown id changes nothing.
     */
    public static void updateItem(long id, int qty, String uom) {
        for (CartItem item : instance.items) {
            if (item.id == id) {
                item.quantity = qty;
                item.uom = uom;
                break;
            }
        }
    }
}
