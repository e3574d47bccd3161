/*
 * Shows the related products of one product in a modal list, grouped into titled sections by
 * related-product type, with a quantity picker on each row, and adds one product or all of them to
 * the cart. The related products arrive in the arguments and are kept in relatedProducts, keyed by
 * product id. A loader fetches the full Product records for those ids, and setProducts groups them
 * and seeds productQuantities with a default unit and the suggested quantity. Picker edits write
 * back into productQuantities, which the cart lines are built from and which is saved across
 * instance state. onCreateView must set relatedProducts, productQuantities and the adapter before
 * onActivityCreated starts the loader.
 */
package com.welviro.oetouch.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.SectionAdapter;
import dialogs.QtyPickerDialog;
import intents.IntentFactory;
import toolbar.ToolbarConfig;
import app.ui.ProductHolder;
import app.ui.TwoLineHolder;
import app.util.NullSafeValues;
import app.util.UomQuantityMap;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.ProductUOMTable.UOM;
import com.welviro.oetouch.model.RelatedProduct;
import com.welviro.oetouch.ui.views.QtyPickerView;
import com.welviro.oetouch.ui.views.QtyPickerView.QtyPickerItem;
import com.welviro.oetouch.ui.views.QtyPickerView.QtyPickerViewCallbacks;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;
import image.cache.ImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelatedProductsFragment extends ApplicationPage implements AdapterView.OnItemClickListener, QtyPickerDialog.Listener, QtyPickerViewCallbacks,
        LoaderManager.LoaderCallbacks<List<Product>>, TaskManager.TaskManagerCallbacks {

    /**
     * Groups products under one header title; the list starts empty and only setProducts fills it,
     * so a section never exists without at least one product.
     */
    private static class ProductSection {
        public final String title;
        public final List<Product> products;

        public ProductSection(String title) {
            this.title = title;
            this.products = new ArrayList<>();
        }
    }

    /**
     * sections stays null until setProducts runs, and getSectionCount reports zero then; the other
     * section lookups expect a valid index into a non-null list.
     */
    private class RelatedProductAdapter extends SectionAdapter {
        private List<ProductSection> sections;
        /**
         * 48dp is converted to pixels with the fragment's context; the adapter is built in
         * onCreateView, where that context is available.
         */
        private int itemThumbnailSize = UIUtils.dpToPixels(48, RelatedProductsFragment.this.getContext());

        @Override
        public int getSectionCount() {
            return sections == null ? 0 : sections.size();
        }

        @Override
        public int getSectionSize(int section) {
            return sections.get(section).products.size();
        }

        @Override
        public Object getSectionHeader(int section) {
            return sections.get(section).title;
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
            }
            //Bind the views
            ProductSection sec = sections.get(section);
            // Only the title line of the two-line header holder is bound.
            TwoLineHolder holder = TwoLineHolder.fromView(convertView);
            holder.title.setText(sec.title);
            return convertView;
        }

        @Override
        public Object getChildItem(ItemPosition pos) {
            return sections.get(pos.section).products.get(pos.childIndex);
        }

        /**
         * Rows with a child index of -1 get id 0 and all others get id 1; onItemClick checks for
         * id 1, so only product rows open a detail page.
         */
        @Override
        public long getChildId(ItemPosition pos) {
            return pos.childIndex == -1 ? 0 : 1;

        }

        @Override
        public View getChildView(ItemPosition pos, View convertView, ViewGroup parent) {
            // The holder is created once per inflated row and kept in the view tag, so recycled
            // rows are rebound without another inflate.
            RelatedProductViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_rel_product, parent, false);
                holder = new RelatedProductViewHolder(convertView, getPresenter(), itemThumbnailSize);
                convertView.setTag(holder);
            } else {
                holder = (RelatedProductViewHolder) convertView.getTag();
            }
            Product product = (Product) getChildItem(pos);
            holder.bind(product);
            return convertView;
        }


        /**
         * Flattens the sections in display order; with no sections the result is an empty list.
         */
        public List<Product> getAllProducts() {
            List<Product> allProducts = new ArrayList<>();
            if (CollectionUtils.hasItems(sections)) {
                for (ProductSection section : sections) {
                    allProducts.addAll(section.products);
                }
            }
            return allProducts;
        }

        /**
         * Linear search by product id, moving across section borders. With sections A:[p1,p2] and
         * B:[p3], p2 yields p3 and p3 yields null. A product whose id is not found also gives
         * null. Because sections are never empty, the next section's index 0 always exists.
         */
        public Product getNextProduct(Product currentItem) {
            int numSections = sections.size();
            for (int secNum = 0; secNum < numSections; ++secNum) {
                //Check the products
                ProductSection section = sections.get(secNum);
                final int numItems = section.products.size();
                Product candidate;
                for (int prodNum = 0; prodNum < numItems; ++prodNum) {
                    candidate = section.products.get(prodNum);
                    if (currentItem.getProductId().equals(candidate.getProductId())) {
                        if (prodNum == section.products.size() - 1) {
                            //End of section
                            if (secNum == sections.size() - 1) {
                                //End of whole list
                                return null;
                            } else {
                                //Return first item in the next section
                                return sections.get(secNum + 1).products.get(0);
                            }
                        } else {
                            //Next item in section
                            return section.products.get(prodNum + 1);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Mirror of getNextProduct: with A:[p1,p2] and B:[p3], p3 yields p2 (the last of A), and
         * p1 yields null.
         */
        public Product getPreviousProduct(Product currentItem) {
            int numSections = sections.size();
            for (int secNum = 0; secNum < numSections; ++secNum) {
                //Check the products
                ProductSection section = sections.get(secNum);
                final int numItems = section.products.size();
                Product candidate;
                for (int prodNum = 0; prodNum < numItems; ++prodNum) {
                    candidate = section.products.get(prodNum);
                    if (currentItem.getProductId().equals(candidate.getProductId())) {
                        if (prodNum == 0) {
                            //Beginning of section
                            if (secNum == 0) {
                                //Beginning of whole list
                                return null;
                            } else {
                                //Return last item in the previous section
                                ProductSection previousSection = sections.get(secNum - 1);
                                List<Product> prodList = previousSection.products;
                                return prodList.get(prodList.size() - 1);  //Last product in section
                            }
                        } else {
                            //Previous item in section
                            return section.products.get(prodNum - 1);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * A LinkedHashMap keeps the sections in the order their types first appear. Each product's
         * type and suggested quantity come from the RelatedProduct with the same id, so the
         * products must be ones whose ids were loaded from relatedProducts.
         */
        public void setProducts(List<Product> products) {
            Map<String, ProductSection> map = new LinkedHashMap<>();
            if (CollectionUtils.hasItems(products)) {
                for (Product product : products) {
                    String prodId = product.getProductId();
                    RelatedProduct relatedProduct = relatedProducts.get(prodId);
                    String prodType = relatedProduct.getProductType();
                    // A null type becomes "", so all untyped products share one section.
                    prodType = prodType == null ? "" : prodType;
                    ProductSection section = map.get(prodType);
                    if (section == null) {
                        section = new ProductSection(prodType);
                        map.put(prodType, section);
                    }
                    section.products.add(product);
                    //Initialize UOM selection if necessary
                    UOM uom = productQuantities.get(product.getProductId());
                    if (uom == null) {
                        //Get the default UOM
                        ProductUOMTable uomTable = product.getUomTable();
                        uom = new UOM();
                        if (uomTable != null)
                            uom.setUom(uomTable.getDefaultUom(ProductUOMTable.DefaultType.Sales).getUom());
                        uom.setQuantity(relatedProduct.getQuantity());
                        productQuantities.put(prodId, uom);
                    }
                }
            }
            // Passing null or an empty list leaves zero sections and clears the list.
            this.sections = new ArrayList<>(map.values());
            notifyDataSetChanged();
        }
    }

    /**
     * A row holder whose add-to-cart button adds just this row's product, and whose quantity
     * picker reports to the fragment.
     */
    private class RelatedProductViewHolder extends ProductHolder implements View.OnClickListener {
        private Product product;
        @UIOutlet(R.id.qty_picker)
        public QtyPickerView qtyPicker;


        public RelatedProductViewHolder(View itemView, ImageDisplayer displayer, int thumbSize) {
            super(itemView, displayer, thumbSize);
            // The separate quantity field is hidden because the picker shows the quantity.
            this.setAddToCartVisible(true);
            this.setQuantityVisible(false);
            this.addToCartButton.setOnClickListener(this);
            qtyPicker.setCallbacks(RelatedProductsFragment.this);
        }

        @Override
        public void onClick(View v) {
            addSingleToCart(product);
        }

        /**
         * Called on every getChildView, so product always matches the row's current content after
         * recycling, and onClick adds the product that is shown.
         */
        public void bind(Product product) {
            this.product = product;
            this.bindImage(product.getThumbnailURL());
            this.bindDescription(product.getDescription());
            this.bindUnitPrice(product);
            this.bindProductAvailability(product);
            this.bindShipAvailability(product);
            this.bindPartNumber(product.getCustomerPartNumber());
            this.qtyPicker.setItem(createPickerItem(product));
        }
    }

    /**
     * Key for the related-product list in the arguments, and key for productQuantities in saved
     * state.
     */
    private final static String EXTRA_KEY_PRODUCTS = "products";
    private final static String EXTRA_KEY_PRODUCT_QTYS = "prod_qtys";

    @UIOutlet(R.id.list_view)
    private ListView listView;
    private RelatedProductAdapter adapter;
    /**
     * Product id to chosen quantity and unit; shared by the adapter, the picker callbacks and the
     * cart code.
     */
    private UomQuantityMap productQuantities;

    /**
     * Source of both the ids to load and each product's section type and suggested quantity.
     */
    private Map<String, RelatedProduct> relatedProducts;

    /**
     * Products without a quantity entry are skipped. The chosen unit code is resolved against the
     * product's own UOM table, or left null when it has none. When no lines result, no task starts
     * and exitOnCompletion has no effect.
     */
    private void addProductsToCart(List<Product> products, boolean exitOnCompletion) {
        List<CartManager.CartLine> cartLines = new ArrayList<>();
        for (Product product : products) {
            UOM qtyAndUom = productQuantities.get(product.getProductId());
            if (qtyAndUom != null) {
                int qty = qtyAndUom.getQuantity();
                UOM uom = product.getUomTable() != null ? product.getUomTable().findUom(qtyAndUom.getUom()) : null;
                CartManager.CartLine cartLine = new CartManager.CartLine(product, qty, uom);
                cartLines.add(cartLine);
            }
        }

        if (CollectionUtils.hasItems(cartLines)) {
            NovoTask task = CartManager.addLines(cartLines);
            // The exit flag travels with the task so the result handler knows whether to close the
            // page.
            task.setExtraData(exitOnCompletion);
            // Task id 1 is the id that onTaskFinished routes to handleAddToCartResult.
            getTaskManager().startTask(task, 1);
        }

    }

    /**
     * On success with the exit flag set, the activity finishes; otherwise a singular "added" toast
     * is shown. A failure shows the task's error in a dialog.
     */
    private void handleAddToCartResult(NovoTaskResult result) {
        if (result.succeeded()) {
            boolean shouldExit = NullSafeValues.unboxBoolean((Boolean) result.getExtraData());
            if (shouldExit) {
                getActivity().finish();
            } else {
                showToastText(getResources().getQuantityString(R.plurals.toast_added_to_cart, 1));
            }
        } else {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, result.getError());
        }
    }

    /**
     * A later entry with a duplicate id replaces the earlier one; a null or empty list gives an
     * empty map.
     */
    private Map<String, RelatedProduct> toProductMap(@Nullable List<RelatedProduct> values) {
        Map<String, RelatedProduct> map = new HashMap<>();
        if (CollectionUtils.hasItems(values)) {
            for (RelatedProduct product : values) {
                map.put(product.getProductId(), product);
            }
        }
        return map;
    }

    private void addSingleToCart(Product product) {
        // Single-row adds keep the page open.
        addProductsToCart(CollectionUtils.listOf(product), false);

    }

    @Override
    public QtyPickerViewCallbacks getQtyPickerCallbacks() {
        return this;
    }

    /**
     * Returns null when the product has no related products or none is flagged for prompting.
     * Otherwise it returns a modal intent carrying only the flagged ones, under the same key
     * onCreateView reads from the arguments.
     */
    @Nullable
    public static Intent createPromptIntent(Product product, Context context){
        if(!CollectionUtils.hasItems(product.getRelatedProducts())){
            return null;
        }
        ArrayList<RelatedProduct> productsToPrompt = new ArrayList<>();
        for(RelatedProduct relProduct: product.getRelatedProducts()){
            if(relProduct.isShouldPrompt()){
                productsToPrompt.add(relProduct);
            }
        }
        if(CollectionUtils.isEmpty(productsToPrompt)){
            return null;
        }
        Intent intent = IntentFactory.createModalIntent(context, RelatedProductsFragment.class);
        intent.putParcelableArrayListExtra(EXTRA_KEY_PRODUCTS, productsToPrompt);
        return intent;
    }

    @Override
    protected void configureToolbar(ToolbarConfig config){
        config.setTitle(R.string.title_related_prducts);
        config.setHomeAsUpEnabled(true);
        config.setHomeIcon(R.drawable.ic_close);
        // The shared menu's sort item is hidden again in onPrepareOptionsMenu.
        config.setMenu(R.menu.reorderpad);
    }


    @Override
    public QtyPickerItem getNextitem(QtyPickerItem current) {
        // itemTag holds the Product put there by createPickerItem.
        Product currentProduct = (Product)current.itemTag;
        Product nextProduct = adapter.getNextProduct(currentProduct);
        return nextProduct == null ? null : createPickerItem(nextProduct);
    }

    @Override
    public QtyPickerItem getPreviousItem(QtyPickerItem current) {
        Product currentProduct = (Product)current.itemTag;
        Product prevProduct = adapter.getPreviousProduct(currentProduct);
        return prevProduct == null ? null : createPickerItem(prevProduct);
    }

    /**
     * Needs a productQuantities entry for the product, which setProducts creates, so it only works
     * for products the adapter already holds. uomChoices is null when the product has no UOM
     * table.
     */
    public QtyPickerItem createPickerItem(Product product){
        UOM uom = productQuantities.get(product.getProductId());
        QtyPickerItem item = new QtyPickerItem();
        item.itemTag = product;
        item.imageUrl = product.getThumbnailURL();
        item.description = product.getDescription();
        item.quantity = uom.getQuantity();
        item.uom = uom.getUom();
        item.uomChoices = product.getUomTable() != null ? product.getUomTable().getUoms() : null;
        return item;
    }

    @NonNull
    @Override
    public Loader<List<Product>> onCreateLoader(int i, @Nullable Bundle bundle) {
        Context context = getContext();
        // With no related ids, an empty-list loader still drives onLoadFinished, so the page shows
        // an empty list instead of waiting.
        if(CollectionUtils.hasItems(relatedProducts)) {
            List<String> prodIds = new ArrayList<>(relatedProducts.keySet());
            return ProductManager.loadProductsByNumbers(context, prodIds);
        }else{
            return NovoLoader.emptyListLoader(context);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Product>> objectLoader, List<Product> products) {
        if(NovoLoader.loadSucceeded(objectLoader)){
            getContentHost().showContent();
            adapter.setProducts(products);
        }else{
            getContentHost().showError();
            adapter.setProducts(null);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Product>> objectLoader) {
        // Clearing on reset drops the adapter's references to the old loader's data.
        getContentHost().showContent();
        adapter.setProducts(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has set relatedProducts and the adapter that the loader
        // callbacks use. Task callbacks are registered so add-to-cart results reach
        // onTaskFinished.
        getLoaderManager().initLoader(0, null, this);
        getTaskManager().initManagerCallbacks(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflateViewWithContentHost(inflater, container, R.layout.simple_list, R.id.content_host);

        Bundle args = getArguments();
        if(args != null){
            List<RelatedProduct> relList = args.getParcelableArrayList(EXTRA_KEY_PRODUCTS);
            this.relatedProducts = toProductMap(relList);
        }else{
            relatedProducts = new HashMap<>();
        }
        // Restoring the map keeps the user's quantities; setProducts then only seeds the products
        // that are missing.
        if(savedInstanceState != null){
            productQuantities = savedInstanceState.getParcelable(EXTRA_KEY_PRODUCT_QTYS);

        }else{
            productQuantities = new UomQuantityMap();
        }
        this.listView.setOnItemClickListener(this);
        adapter = new RelatedProductAdapter();
        this.listView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows get id 0 from getChildId, so taps on them are ignored.
        if (id == 1) {
            Product product = (Product) parent.getItemAtPosition(position);
            ProductDetailPage page = new ProductDetailPage();
            page.setProductArgs(product.getProductId(), null, null);
            page.setOrigin(ProductDetailPage.Origin.RelatedProducts);
            getNavigator().pushPageFromCurrent(page);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                getActivity().finish();
                return true;
            // Adds every listed product and closes the page once the task succeeds.
            case R.id.menu_add_to_cart:
                addProductsToCart(adapter.getAllProducts(), true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_sort);
        if(item != null) {
            item.setVisible(false);
        }
    }

    /**
     * Writes the picker's quantity and unit back into the shared map, then refreshes the list so
     * each row shows the new values. The product's entry is expected to exist already from
     * setProducts.
     */
    @Override
    public void onQtyChanged(QtyPickerItem item, boolean fromQtyPicker) {
        Product product = (Product)item.itemTag;
        UOM productUom = productQuantities.get(product.getProductId());
        productUom.setQuantity(item.quantity);
        productUom.setUom(item.uom);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps quantity and unit choices across recreation; onCreateView reads them back.
        outState.putParcelable(EXTRA_KEY_PRODUCT_QTYS, productQuantities);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // Only task id 1, the cart add, is handled here.
        switch(taskId) {
            case 1:
                handleAddToCartResult(result);
                break;
        }
    }

    @Override
    public void showQtyPickerDialog(QtyPickerItem item) {
        // The dialog reports back to this fragment, and getQtyPickerCallbacks supplies this
        // fragment for next and previous navigation.
        QtyPickerDialog.show(getFragmentManager(), item, "QTY_PICKER_DLG", this);

    }
}
