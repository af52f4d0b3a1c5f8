/*
 * Maps object keys to object values, with one slot per hash position and an overflow chain of
 * smaller maps for keys that collide. get and put mask the hash code once and pass it down through
 * lookup and insert. When a table is over half full, insert grows it or its parent, and resize
 * rehashes every entry, including the chain, through put. A missing key returns null, as does a
 * key stored with a null value.
 */
package app.collections;

public class ChainedMap<K,V>  {

	public ChainedMap<K,V> overflow;

	public Object[] mKeys;
	public Object[] mValues;
	public int mNumberOfElements;
	
	public ChainedMap(int num) {
		if (num < 2)
			num = 2;
		num *= 2;
		// adjust size to the next prime number
		num = adjustSize(num);
		mKeys = new Object[num];
		mValues = new Object[num];
		mNumberOfElements = 0;
	}
	
	/**
	 * Uses the same capacity table and rounding as ChainedIntMap.adjustSize.
	 */
	public static int adjustSize(int num) {
		for (int i = 0; i < ChainedIntMap.primeSizes.length - 1; i++) {
			if (num < ChainedIntMap.primeSizes[i]) {
				num = ChainedIntMap.primeSizes[i];
				break;
			}
		}
		return num;
	}

	@SuppressWarnings("unchecked")
	public final V lookup(K aKey, int aKeyHash) {
		int pos = aKeyHash % mKeys.length;
		if (mKeys[pos] == null)
			return null;
		else if (mKeys[pos].equals(aKey)) {
			return (V)mValues[pos];
		}
		return overflow == null ? null : overflow.lookup(aKey, aKeyHash);
	}
	
	/**
	 * When the parent plus this table exceeds half of the parent's capacity, the parent grows and
	 * the key is re-put from the top; otherwise this table doubles in place.
	 */
	public final void insert(K aKey, V aValue, int aKeyHash, ChainedMap<K,V> aLookupList) {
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
		} else if (mKeys[pos].equals(aKey)) {
			mValues[pos] = aValue;
		} else {
			if (overflow == null) {
				// The new overflow map is sized from a third of this table's count, then doubled
				// and rounded up by the constructor.
				int s2 = mNumberOfElements / 3;
				overflow = new ChainedMap<K,V>(s2);
			}
			overflow.insert(aKey, aValue, aKeyHash, this);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public final void transferTo(ChainedMap<K,V> aTarget) {
		for (int i = 0; i < mKeys.length; i++) {
			if (mKeys[i] != null) {
				aTarget.put((K)mKeys[i], (V)mValues[i]);
			}
		}
		if (overflow != null) {
			overflow.transferTo(aTarget);
		}
		
	}
	
	public void clear() {
		// The overflow maps are cleared but stay attached.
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
		Object[] oldValues = mValues;
		
		mKeys = new Object[aNewSize];
		mValues = new Object[aNewSize];
		mNumberOfElements = 0;
		
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldKeys[i] != null) {
				this.put((K)oldKeys[i], (V)oldValues[i]);
			}
		}
		
		// Detaching first means entries moved from the old chain are rehashed into the resized
		// table or a fresh chain.
		if (overflow != null) {
			ChainedMap<K,V> o = overflow;
			overflow = null;
			o.transferTo(this);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final V get(K key) {
		// Masking the sign bit keeps the slot index in range for the modulus.
		int mKeyHash = key.hashCode() & 0x7FFFFFFF;
		// remove the sign bit

		int pos = mKeyHash % mKeys.length;
		if (mKeys[pos] == null)
			return null;
		else if (mKeys[pos].equals(key)){
			return  (V)mValues[pos];
		}
		return overflow == null ? null : overflow.lookup(key, mKeyHash);
	}
	
	public final void put(K key, V value) {
		int mKeyHash = key.hashCode() & 0x7FFFFFFF;
		this.insert(key, value, mKeyHash, this);
	}

	public int size() {
		return mNumberOfElements + (overflow != null ? overflow.size() : 0);
	}




}
