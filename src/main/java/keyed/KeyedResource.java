/*
 * Result holder tagged with an immutable key fixed at construction and exposed through getKey.
 */
package keyed;

import results.ResultHolder;

public abstract class KeyedResource<K, T>
  extends ResultHolder<T>
{
  public final K key;

  public KeyedResource(K key)
  {
    this.key = key;
  }

  public K getKey()
  {
    return key;
  }
}
