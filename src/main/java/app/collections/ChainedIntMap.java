/*
 * Maps object keys to int values using one slot per hash position and a chain of smaller tables of
 * the same kind for keys whose slot is taken. get and put mask the hash code and pass it down the
 * chain through lookup and insert, so every table in the chain uses the same hash, taken modulo
 * its own length. When a table is more than half full, insert grows either that table or its
 * parent, and resize rehashes all entries, including the chain, back through put. A missing key
 * reads as Integer.MIN_VALUE.
 */
package app.collections;

@SuppressWarnings("PMD.MethodNamingConventions")
public class ChainedIntMap<K> {

	/**
	 * Capacities that adjustSize rounds up to; its loop stops before the final entry, so that
	 * entry is never chosen.
	 */
	public static int primeSizes[] = new int[]{3, 5, 7, 11, 13, 17, 19, 23, 29, 37, 67, 97, 139, 211, 331, 641, 1097, 1531, 2207, 3121, 5059, 7607, 10891, 15901, 19993, 30223, 50077, 74231, 99991, 150001, 300017, 1000033, 1500041, 200033, 3000077, 5000077, 10000019};

	public ChainedIntMap<K> overflow;
	/**
	 * When true, keys that are equal but of different classes count as distinct, so the second one
	 * goes into the overflow chain.
	 */
	public boolean strictKeys = false;

	public Object mKeys[];
	public int mValues[];
	public int mNumberOfElements;
	
	/**
	 * The requested count is raised to at least 2, doubled, then rounded up; for example, 10
	 * becomes 20, then 23.
	 */
	public ChainedIntMap(int num, boolean aStrictKeys) {
		if (num < 2)
			num = 2;
		num *= 2;
		// adjust size to the next prime number
		num = adjustSize(num);
		mKeys = new Object[num];
		mValues = new int[num];
		mNumberOfElements = 0;
		strictKeys = aStrictKeys;
	}

	/**
	 * Returns the first table entry greater than num; if none before the final entry is greater,
	 * num comes back unchanged.
	 */
	public static int adjustSize(int num) {
		for (int i = 0; i < primeSizes.length - 1; i++) {
			if (num < primeSizes[i]) {
				num = primeSizes[i];
				break;
			}
		}
		return num;
	}

	/**
	 * Checks only the slot the hash maps to and falls through to the overflow chain when the key
	 * differs, so a chain is walked at most one table per level.
	 */
	public final int lookup(K aKey, int aKeyHash) {
		int pos = aKeyHash % mKeys.length;
		if (mKeys[pos] == null)
			return Integer.MIN_VALUE;
		else {
			if (mKeys[pos].equals(aKey) &&
					(!strictKeys || mKeys[pos].getClass() == aKey.getClass()))
				return mValues[pos];
		}
		return overflow == null ? Integer.MIN_VALUE : overflow.lookup(aKey, aKeyHash);
	}
	
	/**
	 * aLookupList is the table one level up, or this table at the top. If the parent together with
	 * this table is over half of the parent's capacity, the parent is resized and the key is
	 * re-put from there; otherwise only this table doubles.
	 */
	public final void insert(K aKey, int aValue, int aKeyHash, ChainedIntMap<K> aLookupList) {
		// insert it
		if (mNumberOfElements * 2 > mKeys.length) {
			// increase hash table
			if ((aLookupList.mNumberOfElements + mNumberOfElements) * 2 > aLookupList.mKeys.length) {
				// the lookup list is full, so only increase the hash table if possible
				aLookupList.resize(aLookupList.mKeys.length * 2);
				aLookupList.put(aKey, aValue);
				return;
			} else {
				this.resize(mKeys.length*2);
			}
		}

		int pos = aKeyHash % mKeys.length;
		if (mKeys[pos] == null) {
			mNumberOfElements++;
			mValues[pos] = aValue;
			mKeys[pos] = aKey;
		} else {
			if (mKeys[pos].equals(aKey) &&
					// with strict keys the classes must match too
					(!strictKeys || mKeys[pos].getClass() == aKey.getClass()))
				mValues[pos] = aValue;
			else {
				// The overflow table starts at a third of this table's count; for example, 9
				// elements give 3, which the constructor turns into 7.
				if (overflow == null) {
					int s2 = mNumberOfElements / 3;
					overflow = new ChainedIntMap<K>(s2, strictKeys);
				}
				overflow.insert(aKey, aValue, aKeyHash, this);
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public final void transferTo(ChainedIntMap<K> aTarget) {
		for (int i = 0; i < mKeys.length; i++) {
			if (mKeys[i] != null) {
				aTarget.put((K)mKeys[i], mValues[i]);
			}
		}
		if (overflow != null) {
			overflow.transferTo(aTarget);
		}
		
	}
	
	public void clear() {
		// Only the arrays and counts are reset; the overflow tables stay linked.
		if (this.size() == 0) return;
		ArrayUtils.clear(mKeys);
		ArrayUtils.clear(mValues);
		mNumberOfElements = 0;
		if (overflow != null)
			overflow.clear();
	}
	
	@SuppressWarnings("unchecked")
	public final void resize(int aNewSize) {
		
		aNewSize = adjustSize(aNewSize);

		Object[] oldKeys = mKeys;
		int[] oldValues = mValues;
		
		mKeys = new Object[aNewSize];
		mValues = new int[aNewSize];
		mNumberOfElements = 0;
		
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldKeys[i] != null) {
				this.put((K)oldKeys[i], oldValues[i]);
			}
		}
		
		// The chain is detached before transferring it, so that the put calls go into the new
		// arrays or a fresh chain and not into the one being read.
		if (overflow != null) {
			ChainedIntMap<K> o = overflow;
			overflow = null;
			o.transferTo(this);
		}
	}
	
	public final int get(K key) {
		// Clearing the sign bit keeps the modulus non-negative; for example, a hash code of -5
		// becomes 2147483643.
		int mKeyHash = key.hashCode() & 0x7FFFFFFF;
		// remove the sign bit

		int pos = mKeyHash % mKeys.length;
		if (mKeys[pos] == null)
			return Integer.MIN_VALUE;
		else if (mKeys[pos].equals(key) &&
				(!strictKeys || mKeys[pos].getClass() == key.getClass())) { // check the class
			return  mValues[pos];
		}
		return overflow == null ? Integer.MIN_VALUE : overflow.lookup(key, mKeyHash);
	}
	
	public final void put(K key, int value) {
		int mKeyHash = key.hashCode() & 0x7FFFFFFF;
		this.insert(key, value, mKeyHash, this);
	}

	public int size() {
		// Counts this table plus every table down the overflow chain.
		return mNumberOfElements + (overflow != null ? overflow.size() : 0);
	}




}
