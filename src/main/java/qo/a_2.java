/*
 * Redeclares the t_2 members with override, declaring them as returning i_2, e_2, j0_2, Modality,
 * q_2, d_2 and boolean flags. It also keeps accept, which takes a k_2<R, D> plus data of type D
 * and returns R.
 */
package qo;

import en.i_2;
import en.j0_2;
import en.k_2;
import en.q_2;
import en.t_2;

import fn.e_2;

import co.d_2;

import kotlin.reflect.jvm.internal.impl.descriptors.Modality;

public abstract interface a_2 extends t_2 {
    @Override
    public i_2 getContainingDeclaration_2();

    @Override
    public e_2 getAnnotations();

    @Override
    public j0_2 getSource();

    @Override
    public i_2 getOriginal_2();

    @Override
    public Modality getModality();

    @Override
    public q_2 getVisibility();

    @Override
    public boolean isExpect();

    @Override
    public boolean isExternal();

    @Override
    public boolean isActual();

    @Override
    public <R, D> R accept(k_2<R, D> visitor, D data);

    @Override
    public d_2 getName();
}
