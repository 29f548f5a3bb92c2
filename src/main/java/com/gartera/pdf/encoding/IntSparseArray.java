/*
 * Keeps the keys in ascending order within the first size slots, with values in the matching
 * slots, so get and put find keys by binary search.
 */
package com.gartera.pdf.encoding;

import java.util.Arrays;

/**
 * Maps int keys to objects, keeping the keys sorted for binary search.
 */
public class IntSparseArray {
	private int[] keys;
	private Object[] values;
	private int size;

	public IntSparseArray(int capacity) {
		keys = new int[capacity];
		values = new Object[capacity];
	}

	public Object get(int key) {
		return get(key, null);
	}

	public Object get(int key, Object valueIfAbsent) {
		int i = Arrays.binarySearch(keys, 0, size, key);
		return i >= 0 ? values[i] : valueIfAbsent;
	}

	public void put(int key, Object value) {
		int i = Arrays.binarySearch(keys, 0, size, key);
		if (i >= 0) {
			values[i] = value;
			return;
		}
		// binarySearch returns minus the insertion point minus one, and ~ recovers it: keys 2, 5
		// and new key 3 give slot 1.
		i = ~i;
		if (size == keys.length) {
			// Doubles the arrays, to at least 8, so a zero capacity still grows.
			int capacity = Math.max(8, size * 2);
			keys = Arrays.copyOf(keys, capacity);
			values = Arrays.copyOf(values, capacity);
		}
		// Shifts the later entries right by one to open slot i.
		System.arraycopy(keys, i, keys, i + 1, size - i);
		System.arraycopy(values, i, values, i + 1, size - i);
		keys[i] = key;
		values[i] = value;
		++size;
	}
}
