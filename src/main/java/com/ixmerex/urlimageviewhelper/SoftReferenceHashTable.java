/*
 * Maps keys to values held through soft references, so the garbage collector may reclaim values
 * under memory pressure. A reclaimed value then reads as null, the same as a missing key.
 */
package com.ixmerex.urlimageviewhelper;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
    Hashtable<K, SoftReference<V>> mTable;
	public SoftReferenceHashTable() {
		mTable = new Hashtable<K, SoftReference<V>>();
	}
	
	public V put(K key, V value) {
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		if (old == null)
			return null;
		return old.get();
	}

	public V get(K key) {
		SoftReference<V> val = mTable.get(key);
		if (val == null)
			return null;
		V ret = val.get();
		// Drops an entry whose value was already cleared, so dead references do not stay in the
		// table.
		if (ret == null)
			mTable.remove(key);
		return ret;
	}

	public V remove(K key) {
		SoftReference<V> ref = mTable.remove(key);
		if (ref == null)
			return null;
		return ref.get();
	}
}
