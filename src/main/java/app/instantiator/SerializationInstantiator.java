/*
 * Creates instances of a class by reflectively calling ObjectInputStream's declared
 * newInstance(Class, boolean) method with a fixed argument array. Any failure in the lookup or the
 * invocation is wrapped in ObjenesisException.
 */
package app.instantiator;

import app.factory.InstanceFactory;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import org.objenesis.ObjenesisException;

/**
 * Constructs serialisable classes without invoking their constructors. */
public class SerializationInstantiator<T> implements InstanceFactory<T>
{

    /**
     * The constructor fills slot 0 with the target class. Slot 1 stays FALSE, and the same array
     * is reused for every call.
     */
    public final Object[] args = new Object[]{null, Boolean.FALSE};
    public final Method newInstanceMethod;

    public SerializationInstantiator(Class<T> clazz)
    {
        args[0] = clazz;
        try
        {
            newInstanceMethod = ObjectInputStream.class
                    .getDeclaredMethod("newInstance", Class.class,
                            boolean.class);
            newInstanceMethod.setAccessible(true);
        }
        catch (RuntimeException e)
        {
            throw new ObjenesisException(e);
        }
        catch (NoSuchMethodException e)
        {
            throw new ObjenesisException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T newInstance()
    {
        try
        {
            // A null receiver is passed, so the reflected method is invoked as a static method.
            return (T) newInstanceMethod.invoke(null, args);
        }
        catch (Exception e)
        {
            throw new ObjenesisException(e);
        }
    }
}
