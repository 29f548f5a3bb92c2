/*
 * Keeps one canonical object per equal value, with hash, equal and canonicalize as hooks for
 * subclasses; lookupOrInsert returns the stored object on a hit, or else stores and returns the
 * new one.
 */
package com.gartera.xml;

// Open addressing hash set; the table doubles once it is half full or a probe runs out.
class InternTable {
	
	protected Object[] table;
	
	protected int size; 
	
	public InternTable(int initialCapacity) {
		int power2Capacity = Integer.highestOneBit(initialCapacity);
		// Rounds the capacity up to a power of two so that hash & mask picks a slot: 4096 stays
		// 4096, and 300 becomes 512.
		table = new Object[(power2Capacity==initialCapacity) ? initialCapacity : power2Capacity<<1];
	}
	
	public Object lookupOrInsert(Object obj, boolean acquireSemantics) {
		int len = table.length;
		int mask = len-1;
		for (;;) {
			int h = hash(obj) & mask;
			int distance = 0;
			for (; distance<len;) {
				Object entry = table[h];
				if (entry==null) {
					// Checked only before an insert: with len 256, a size of 128 gives 50 and
					// forces growth, so size never exceeds half of len.
					if (((100L * size) / len) >= 50L)
						break;
					++size;
					// canonicalize runs only for a newly stored object, never on a hit.
					if (acquireSemantics)
						obj = canonicalize(obj);
					table[h] = obj;
					return obj;
				}
				if (equal(entry, obj))
					return entry;
				// Offsets grow by 1, 2, 3…, so the probe visits h, h+1, h+3, h+6 and onward.
				h = (h+(++distance)) & mask;
			}
			Object[] rehashedTable;
			rehash: for (;;) {
				len <<= 1;
				mask = len-1;
				rehashedTable = new Object[len];
				for (int count = table.length; --count>=0;) {
					Object entry = table[count];
					if (entry!=null) {
						h = hash(entry) & mask;
						distance = 0;
						for (; distance<len;) {
							if (rehashedTable[h]==null) {
								rehashedTable[h] = entry;
								break;
							}
							h = (h+(++distance)) & mask;
						}
						// If one entry finds no free slot, the whole rehash starts over at double
						// the size again.
						if (distance==len)
							continue rehash;
					}
				}
				break;
			}
			table = rehashedTable;
		}
	}
	
	public int hash(Object obj) {
		return obj.hashCode();
	}
	
	public boolean equal(Object obj, Object other) {
		return obj.equals(other);
	}
	
	public Object canonicalize(Object obj) {
		return obj;
	}
}
