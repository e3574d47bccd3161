/*
 * Maps UOM names to UOM entries and lets the map pass through an Android Parcel. Each entry is
 * flattened to its key, quantity and uom string after the entry count, and CREATOR rebuilds a new
 * map from that sequence.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.welviro.oetouch.model.ProductUOMTable;

import java.util.HashMap;
import java.util.Set;

/**
 * Map of UOM name to Quantity and UOM.
 */
public class UomQuantityMap extends HashMap<String, ProductUOMTable.UOM>
		implements Parcelable {
	public static final Parcelable.Creator<UomQuantityMap> CREATOR
			= new Parcelable.Creator<UomQuantityMap>() {
		@SuppressWarnings("MagicNumber")
		@Override
		public UomQuantityMap createFromParcel(Parcel in) {
			UomQuantityMap map = new UomQuantityMap();

			// Reads in the order writeToParcel writes: the count, then for each entry the key,
			// quantity and uom. Changing one side alone breaks the parcel.
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				String uom = in.readString();
				ProductUOMTable.UOM uomItem = new ProductUOMTable.UOM();

				uomItem.setQuantity(in.readInt());
				uomItem.setUom(in.readString());

				map.put(uom, uomItem);
			}

			return map;
		}

		@Override
		public UomQuantityMap[] newArray(int size) {
			return new UomQuantityMap[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Set<Entry<String, ProductUOMTable.UOM>> entries = entrySet();

		// The count goes first so createFromParcel knows how many entries to read.
		dest.writeInt(entries.size());
		for (Entry<String, ProductUOMTable.UOM> entry : entries) {
			ProductUOMTable.UOM item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeInt(item.getQuantity());
			dest.writeString(item.getUom());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
