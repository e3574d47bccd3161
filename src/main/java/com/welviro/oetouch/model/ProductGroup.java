/*
 * Models a named product group with its id, alternate customer name, item count, view-only flag
 * and items. It is passed as a Parcelable through JsonParcelable. NameComparator orders groups by
 * name. ProductGroupList wraps the list for paging code and reports whether any group has a given
 * name.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.util.Comparator;
import java.util.List;

import app.paging.ItemsProvider;

/**
 * Represents a named group of products.
 */
@JsonModel
public class ProductGroup extends JsonParcelable {
	public static final Parcelable.Creator<ProductGroup> CREATOR = JsonParcelable.creatorFor(ProductGroup.class);

	private String alternateCustomerName;
	private String id;
	private String name;
	/**
	 * The count is boxed and can be null. It is stored on its own and is not derived from the
	 * items list.
	 */
	private Integer productCount;
	private boolean viewOnly;
	private List<ProductGroupItem> items;

	public String getAlternateCustomerName() {
		return alternateCustomerName;
	}

	public String getId() {
		return id;
	}

	public List<ProductGroupItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public Integer getProductCount() {
		return productCount;
	}

	public boolean isViewOnly() {
		return viewOnly;
	}

	public void setAlternateCustomerName(String alternateCustomerName) {
		this.alternateCustomerName = alternateCustomerName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItems(List<ProductGroupItem> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductCount(Integer productCount) {
		this.productCount = productCount;
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
	}

	/**
	 * Sorts by name ignoring case, with null names first. A null name against "Pipes" gives -1,
	 * "apple" against "Banana" gives a negative number, and two null names compare as 0.
	 */
	public static class NameComparator implements Comparator<ProductGroup> {
		@Override
		public int compare(ProductGroup lhs, ProductGroup rhs) {
			String leftName = lhs.getName();
			String rightName = rhs.getName();

			int comparison = 0;
			if (leftName == null && rightName == null) {
				comparison = 0;
			} else if (leftName == null) {
				comparison = -1;
			} else if (rightName == null) {
				comparison = 1;
			} else {
				comparison = leftName.compareToIgnoreCase(rightName);
			}

			return comparison;
		}
	}

	public static class ProductGroupList implements ItemsProvider<ProductGroup> {
		private List<ProductGroup> groups;

		/**
		 * Matches the name exactly, with case counted, unlike NameComparator, so "pipes" does not
		 * match a group named "Pipes". A null argument never matches, and the method returns false
		 * at once when CollectionUtils.isEmpty reports no groups.
		 */
		public boolean containsGroupNamed(String name) {
			if (CollectionUtils.isEmpty(groups)) {
				return false;
			}

			for (ProductGroup group : groups) {
				if (group.name != null && group.name.equals(name)) {
					return true;
				}
			}

			return false;
		}

		public List<ProductGroup> getGroups() {
			return groups;
		}

		@Override
		public List<ProductGroup> getItems() {
			return groups;
		}

		public void setGroups(List<ProductGroup> groups) {
			this.groups = groups;
		}
	}
}
