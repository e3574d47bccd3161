package app.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LongListBundle {
	/**
	 * Gets a long Primitive type list from a bundle as an object.
	 *
	 * @return the list, or null if the bundle has no long array for the key
	 */
	public static List<Long> getLongList(String key, Bundle bun) {
		// A missing key and a value stored under the key with another type both give null here.
		long[] keysArray = bun.getLongArray(key);
		if (keysArray != null) {
			List<Long> keysList = new ArrayList<>();
			for (long keyElement : keysArray) {
				keysList.add(keyElement);
			}
			return keysList;
		}
		// Null, not an empty list, so callers can tell "absent" from "present but empty".
		return null;
	}

	/**
	 * Puts a long Primitive type list into a bundle from an object.
	 */
	public static void putLongList(String key, List<Long> keys, Bundle bun) {
		// Every element must be non-null; a null element throws when it is unboxed to long.
		long[] keysArray = new long[keys.size()];
		for (int i = 0, len = keys.size(); i < len; i++) {
			keysArray[i] = keys.get(i);
		}

		bun.putLongArray(key, keysArray);
	}
}
