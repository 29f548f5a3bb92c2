/*
 * HashMap from public column keys to SQL projection expressions, filled through
 * ProjectionMapBuilder; columnsOf turns requested keys into their expressions.
 */
package com.gartera.android.util;

import java.util.HashMap;

public class ProjectionMap extends HashMap {
	private static final String emptyStrings[] = new String[0];

	public static final ProjectionMapBuilder builder() {
		return new ProjectionMapBuilder();
	}

	/**
	 * A null keys array counts as a match, while an empty array matches nothing.
	 */
	public boolean containsAnyKey(String... keys) {
		if (null != keys) {
			for (int i = keys.length; --i >= 0;)
				if (containsKey(keys[i]))
					return true;
			return false;
		}
		return true;
	}

	/**
	 * A null request returns the map's keys in hash order. Otherwise each key is looked up, and a
	 * key with no entry throws IllegalArgumentException naming it.
	 */
	public String[] columnsOf(String[] keys) {
		if (null == keys)
			return (String[])keySet().toArray(emptyStrings);
		final int count = keys.length;
		final String result[] = new String[count];
		for (int i = count; --i >= 0;) {
			result[i] = (String) get(keys[i]);
			if (null == result[i])
				throw new IllegalArgumentException(keys[i]);
		}
		return result;
	}
}
