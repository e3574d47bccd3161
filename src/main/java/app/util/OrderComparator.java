package app.util;

import com.welviro.oetouch.model.Order;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * List sorting for Orders.
 */
public class OrderComparator implements Comparator<Order> {
	/**
	 * The codes are stable numbers that do not depend on the ordinal, so reordering the constants
	 * leaves stored values valid.
	 */
	public enum SortKey {
		CustPO(0),
		OrderNumber(1),
		ShipDateAsc(2),
		ShipDateDesc(3),
		ShipToName(4);

		private int code;

		SortKey(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private List<SortKey> sortKeys = new ArrayList<>();

	public OrderComparator(SortKey sortKey) {
		// Each key is followed by tie-breakers, and OrderNumber comes last so that orders with
		// equal primary values still sort in a fixed order.
		switch (sortKey) {
			case CustPO:
				sortKeys.add(SortKey.CustPO);
				sortKeys.add(SortKey.ShipDateDesc);
				sortKeys.add(SortKey.OrderNumber);
				break;

			case OrderNumber:
				sortKeys.add(SortKey.OrderNumber);
				sortKeys.add(SortKey.ShipDateAsc);
				break;

			case ShipDateAsc:
				sortKeys.add(SortKey.ShipDateAsc);
				sortKeys.add(SortKey.OrderNumber);
				break;

			case ShipDateDesc:
				sortKeys.add(SortKey.ShipDateDesc);
				sortKeys.add(SortKey.OrderNumber);
				break;

			case ShipToName:
				sortKeys.add(SortKey.ShipToName);
				sortKeys.add(SortKey.ShipDateAsc);
				sortKeys.add(SortKey.OrderNumber);
				break;
		}
	}

	/**
	 * Compare two orders for a single sort key.
	 */
	private int compareBySortKey(Order lhs, Order rhs, SortKey key) {
		switch (key) {
			case CustPO:
				return compareNullableStrings(lhs.getCustomerPo(),
						rhs.getCustomerPo());

			case OrderNumber:
				// reverse order for this type
				return -compareNullableStrings(lhs.getOrderReleaseId(),
						rhs.getOrderReleaseId());

			case ShipDateAsc:
				return compareNullableDates(lhs.getShipDate(), rhs.getShipDate());

			case ShipDateDesc:
				// The negation also flips nulls, so undated orders come first in descending order.
				return -compareNullableDates(lhs.getShipDate(), rhs.getShipDate());

			case ShipToName:
				return compareNullableStrings(lhs.getShipToCustomerName(),
						rhs.getShipToCustomerName());
		}

		// Reached only if a new SortKey has no case above; such keys count as equal.
		return 0;
	}

	/**
	 * Compare two strings. Ordering is case-insensitive ascending. If one
	 * string is null or empty and the other is not, the non-empty string has
	 * the lesser order.
	 */
	private int compareNullableStrings(String lhs, String rhs) {
		boolean lhsEmpty = StringUtils.isNullOrEmpty(lhs);
		boolean rhsEmpty = StringUtils.isNullOrEmpty(rhs);

		if (lhsEmpty && rhsEmpty) {
			return 0;		// both equal
		}
		else if (lhsEmpty) {
			// 1 means lhs sorts after, so empty values go to the end in ascending order.
			return 1;
		}
		else if (rhsEmpty) {
			return -1;
		}
		else {
			return lhs.compareToIgnoreCase(rhs);
		}
	}

	/**
	 * Compare two dates. Ordering is ascending. If one date is null and the
	 * other is non-null, the non-null date has the lesser order.
	 */
	private int compareNullableDates(Date lhs, Date rhs) {
		boolean lhsNull = (lhs == null);
		boolean rhsNull = (rhs == null);

		if (lhsNull && rhsNull) {
			return 0;
		}
		else if (lhsNull) {
			return 1;
		}
		else if (rhsNull) {
			return -1;
		}
		else {
			return lhs.compareTo(rhs);
		}
	}

	@Override
	public int compare(Order lhs, Order rhs) {
		int result = 0;
		// Keys are tried in priority order; the first nonzero result wins, and 0 means equal on
		// every key.
		for (SortKey sortKey : sortKeys) {
			result = compareBySortKey(lhs, rhs, sortKey);
			if (result != 0) {
				break;      // one difference decides the result
			}
		}

		return result;
	}
}
