/*
 * Implements InstanceFactory by fetching the JVM's Unsafe singleton once into a static field
 * shared by every instance, then allocating the chosen class on each newInstance call. Lookup and
 * allocation failures are rethrown as ObjenesisException.
 */
package instantiator;

import java.lang.reflect.Field;

import app.factory.InstanceFactory;

import org.objenesis.ObjenesisException;

import sun.misc.Unsafe;

/**
 * Creates instances through sun.misc.Unsafe, so no constructor of the class runs.
 */
public class UnsafeInstantiator<T> implements InstanceFactory<T> {

	public static Unsafe unsafe;

	public final Class<T> instantiatedClass;

	public UnsafeInstantiator(Class<T> instantiatedClass) {
		if (unsafe == null) {
			Field theUnsafeField;
			try {
				theUnsafeField = Unsafe.class.getDeclaredField("theUnsafe");
			} catch (NoSuchFieldException e) {
				throw new ObjenesisException(e);
			}
			// theUnsafe is a private static field
			theUnsafeField.setAccessible(true);
			try {
				unsafe = (Unsafe) theUnsafeField.get(null);
			} catch (IllegalAccessException e) {
				throw new ObjenesisException(e);
			}
		}
		this.instantiatedClass = instantiatedClass;
	}

	@Override
	public T newInstance() {
		try {
			// No constructor or field initialiser runs, so the new object's fields hold default
			// values such as 0, false and null.
			return instantiatedClass.cast(unsafe.allocateInstance(instantiatedClass));
		} catch (InstantiationException e) {
			throw new ObjenesisException(e);
		}
	}

}
