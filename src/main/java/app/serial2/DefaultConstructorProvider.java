/*
 * Supplies constructors and instances for one class. Both externalizable and serializable lookups
 * use the same search for a public no-argument constructor. When no constructor is passed to
 * newInstance, it falls back to the Objenesis instantiator obtained once in the constructor.
 */
package app.serial2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

public class DefaultConstructorProvider implements ConstructorProvider {
    public org.objenesis.instantiator.ObjectInstantiator instantiator;
    public static Object[] noArgs = new Object[0];

    public DefaultConstructorProvider(org.objenesis.Objenesis instantiatorProvider, Class cl) {
        instantiator = instantiatorProvider.getInstantiatorOf(cl);
    }

    @Override
    public Constructor findConstructorForExternalize(Class cl) {
        try {
            Constructor cons = cl.getDeclaredConstructor(null);
            if (cons == null) {
                return null;
            }
            cons.setAccessible(true);
            // A declared no-argument constructor that is not public is made accessible but still
            // rejected, so the method returns null.
            if ((cons.getModifiers() & Modifier.PUBLIC) != 0) { // public and no args
                return cons;
            }
        } catch (NoSuchMethodException e) {
            // ignore
        }
        return null;
    }

    @Override
    public Constructor findConstructorForSerializable(Class cl) {
        return findConstructorForExternalize(cl);
    }

    @Override
    public Object newInstance(Class cl, Constructor cons, boolean isInstantiable, boolean includesExternalizable) {
        if (cons != null) {
            try {
                return cons.newInstance(noArgs);
            } catch (Exception e) {
                org.nustaq.serialization.util.FSTUtil.rethrow(e);
            }
        }
        // Objenesis instantiators create the object without running any constructor, so fields
        // keep their default values.
        return instantiator.newInstance();
    }
}
