package com.cynoren.imageviewer;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * The Class SoftReferenceHashTable.
 * 
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 */
public class SoftReferenceHashTable<K, V> {

	/** The m table. */
	Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();


	/**
	 * Put.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @return the v
	 */
	public V put(K key, V value) {
		// Returns the previous value only if the collector has not cleared it yet. Otherwise it
		// returns null.
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		return old == null ? null : old.get();
	}


	/**
	 * Gets the.
	 * 
	 * @param key
	 *            the key
	 * @return the v
	 */
	public V get(K key) {
		V ret;
		SoftReference<V> val = mTable.get(key);
		if (val == null)
			ret = null;
		else {
			// A cleared reference counts as a miss, and its entry is dropped so stale keys do not
			// build up.
			ret = val.get();
			if (ret == null)
				mTable.remove(key);
		}
		return ret;
	}


	/**
	 * Removes the.
	 * 
	 * @param k
	 *            the k
	 * @return the v
	 */
	public V remove(K k) {
		SoftReference<V> v = mTable.remove(k);
		return v == null ? null : v.get();
	}
}
