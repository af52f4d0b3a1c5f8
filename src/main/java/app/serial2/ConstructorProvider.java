/*
 * Abstracts picking a per-class constructor for externalizable or serializable types and creating
 * instances.
 */
package app.serial2;

import java.lang.reflect.Constructor;

public interface ConstructorProvider {

    Constructor findConstructorForExternalize(Class cl);

    Constructor findConstructorForSerializable(Class cl);

    Object newInstance(Class cl, Constructor cons, boolean isInstantiable, boolean isExtern);
}
