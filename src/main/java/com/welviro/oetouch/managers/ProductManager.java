package com.welviro.oetouch.managers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.Product.ProductList;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoFileUploadCall;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestCall.Response;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager functions for products.
 */
public abstract class ProductManager {

	public enum ProductSortOrder {
		/**
		 * The constructor takes position first, then column, so MostPopular is position 0 and
		 * column 7; the search request sends the column as sortby.
		 */
		MostPopular(0, 7), Description(1, 4), DescriptionDesc(2, 5), PriceDesc(3, 3), Price(4, 2), Availability(5, 1), Brand(6, 6), RelevanceInCategory(7, 10), LastDate(8, 8), LastDateDesc(9, 9);

		private int column;
		private int position;

		private ProductSortOrder(int position, int column) {
			this.position = position;
			this.column = column;
		}

		public int getPosition() {
			return position;
		}

		public int getColumn() {
			return column;
		}
	}

	/**
	 * Requests exactly the listed part numbers for the current ship-to customer, with the include
	 * list built from the flag bits.
	 */
	private static ObjectListRequest<Product, ProductList> buildProductsRequest(List<String> partNumbers, int includeFlags) {

		ObjectListRequest<Product, ProductList> request = ObjectListRequest.GET("/commerce/products", Product.class, ProductList.class);
		request.addQueryParam("cn", UserSessionManager.getShipToId());
		request.addQueryParam("include", ProductManager.buildIncludeParam(includeFlags));
		request.addQueryParam("pns", CollectionUtils.toCommaDelimitedString(partNumbers));

		return request;

	}

	/**
	 * Builds the request for a products search.
	 * 
	 * @param partialSearch
	 * @param nearPartNumber
	 *            The search will be relative to this item
	 * @param promoId
	 * @param sortOrder
	 * @param pagingInfo
	 * @param includeReorderPad
	 *            whether reorder pad data is included
	 * @return the search request
	 */
	private static ObjectListRequest<Product, ProductList> buildSearchRequest(String partialSearch,
			String nearPartNumber, String promoId, ProductSortOrder sortOrder, PagingInfo pagingInfo, boolean includeReorderPad) {

		// 43: avail, price, pack, related; 59 adds reorderpad
		int includeFlags = includeReorderPad ? 59 : 43;

		ObjectListRequest<Product, ProductList> request = ObjectListRequest.GET("/commerce/products", Product.class, ProductList.class);

		request.addQueryParam("cn", UserSessionManager.getShipToId());
		request.addQueryParam("include", ProductManager.buildIncludeParam(includeFlags));
		request.addQueryParam("sortby", Integer.toString(sortOrder.getColumn()));
		request.addQueryParam("reltype", "ALL");

		if (!StringUtils.isNullOrEmpty(partialSearch)) {
			request.addQueryParam("search", partialSearch);
		}

		if (!StringUtils.isNullOrEmpty(nearPartNumber)) {
			request.addQueryParam("drill", nearPartNumber);
		}

		if (!StringUtils.isNullOrEmpty(promoId)) {
			request.addQueryParam("promoid", promoId);
		}

		if (null != pagingInfo) {
			// this assumes that (a) paging objects describe current items, and (b) we want the next set
			request.addQueryParam("startindex", Integer.toString(pagingInfo.getEndIndex() + 1));
			request.addQueryParam("maxresults", Integer.toString(pagingInfo.getMaxResults()));
		}

		return request;

	}

	/**
	 * Creates a task that searches for products.
	 * 
	 * @param partialSearch
	 * @param nearPartNumber
	 *            When not NULL or empty, the search will be relative to this item
	 * @param sortOrder
	 *            ProductSortOrder
	 * @param pagingInfo
	 *            PagingInfo
	 * @return Task
	 */
	public static NovoTask searchProducts(String partialSearch, String nearPartNumber, ProductSortOrder sortOrder,
			PagingInfo pagingInfo) {
		ObjectListRequest<Product, ProductList> request = ProductManager.buildSearchRequest(partialSearch, nearPartNumber, null, sortOrder,
				pagingInfo, false);
		return new NovoRestTask<ProductList>(request);
	}

	/**
	 * Compiles the include flags into a single comma-delimited list.
	 * 
	 * @param flags
	 *            Int
	 * @return Str
	 */
	private static String buildIncludeParam(int flags) {

		// Bits map as 1 avail, 2 price, 4 specs, 8 pack, 0x10 reorderpad, 0x20 related, 0x40
		// reldet. For example, 43 is 1+2+8+32, giving avail, price, pack and related.
		List<String> values = new ArrayList<String>();

		if ((flags & 1) != 0) {
			values.add("avail");
		}

		if ((flags & 2) != 0) {
			values.add("price");
		}

		if ((flags & 4) != 0) {
			values.add("specs");
		}

		if ((flags & 8) != 0) {
			values.add("pack");
		}

		if ((flags & 0x10) != 0) {
			values.add("reorderpad");
		}

		if ((flags & 0x20) != 0) {
			values.add("related");
		}

		if ((flags & 0x40) != 0) {
			values.add("reldet");
		}

		return CollectionUtils.toCommaDelimitedString(values);

	}

	/**
	 * Loads a single product.
	 * 
	 * @param context
	 * @param partNumber
	 * @param upc
	 */
	public static Loader<Product> loadProduct(Context context, String partNumber, String upc) {

		ObjectRequest<Product> request = ObjectRequest.GET("/commerce/products", Product.class);
		// The part number is encoded because it becomes a path segment.
		request.appendPathComponent(Uri.encode(partNumber));
		request.addQueryParam("cn", UserSessionManager.getShipToId());
		// 111: everything except reorderpad
		request.addQueryParam("include", ProductManager.buildIncludeParam(111));
		request.addQueryParam("reltype", "ALL");

		if (!StringUtils.isNullOrEmpty(upc)) {
			request.addQueryParam("upc", upc);
		}

		return NovoLoader.loaderFor(context, request);

	}

	/**
	 * Loads the products that match the search criteria.
	 * 
	 * @param context
	 * @param partialSearch
	 * @param nearPartNumber
	 *            When not NULL or empty, the search will be relative to this item
	 * @param promoId
	 * @param sortOrder
	 *            ProductSortOrder
	 * @return Loader
	 */
	public static Loader<List<Product>> loadSearchProducts(Context context, String partialSearch, String nearPartNumber, String promoId,
			ProductSortOrder sortOrder) {
		return NovoLoader.loaderFor(context, buildSearchRequest(partialSearch, nearPartNumber, promoId, sortOrder, null, false));
	}

	/**
	 * Loads the products with the provided part numbers.
	 * 
	 * @param context
	 * @param partNumbers
	 */
	public static Loader<List<Product>> loadProductsByNumbers(Context context, List<String> partNumbers) {
		// 11: avail, price, pack
		return NovoLoader.loaderFor(context, buildProductsRequest(partNumbers, 11));
	}

	/**
	 * Loads the products that match the search text, including reorder pad data.
	 * 
	 * @param context
	 * @param sortOrder
	 *            ProductSortOrder
	 * @param partialSearch
	 *            Text the user entered.
	 * @return Loader
	 */
	public static Loader<List<Product>> loadProductsBySearch(Context context, ProductSortOrder sortOrder, String partialSearch) {
		return NovoLoader.loaderFor(context, buildSearchRequest(partialSearch, null, null, sortOrder, null, true));
	}

	/**
	 * Creates a task to upload an image for the product with the specified
	 * partNumber.
	 * 
	 * @param partNumber
	 * @param fileUri
	 */
	public static NovoTask uploadProductImage(String partNumber, Uri fileUri) {

		String uploadFileName = String.format("OETouchProductImage-%s.png", partNumber);

		// The leading dot is part of the path segment before the part number.
		ObjectRequest<Void> request = ObjectRequest.PUT("/images/product", Void.class).appendPathComponent("." + Uri.encode(partNumber));
		NovoFileUploadCall<Void> uploadFileCall = new NovoFileUploadCall<Void>(request);
		uploadFileCall.setFileToUpload("imageData", uploadFileName, fileUri);

		return new NovoRestTask<Void>(uploadFileCall);

	}

	/**
	 * Performs a blocking call to fetch the specified products.
	 * 
	 * @param context
	 * @param partNumbers
	 * @param includeFlags
	 *            Int
	 * @return Response with the product list
	 */
	static Response<ProductList> fetchProducts(Context context, List<String> partNumbers, int includeFlags) {
		ObjectListRequest<Product, ProductList> rq = buildProductsRequest(partNumbers, includeFlags);
		NovoRestCall<ProductList> call = new NovoRestCall<ProductList>(rq);
		return call.execute(context);
	}

}
