package en;

import co.d_2;
import fn.e_2;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;

/**
 * Stand-in for an obfuscated descriptor type of a Kotlin reflection build that no registry serves
 * under this name: a member declaration, with what the project's descriptor interface overrides.
 */
public interface t_2 {
    i_2 getContainingDeclaration_2();

    e_2 getAnnotations();

    j0_2 getSource();

    i_2 getOriginal_2();

    Modality getModality();

    q_2 getVisibility();

    boolean isExpect();

    boolean isExternal();

    boolean isActual();

    <R, D> R accept(k_2<R, D> visitor, D data);

    d_2 getName();
}
