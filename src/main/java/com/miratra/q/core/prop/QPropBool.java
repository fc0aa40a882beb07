package com.miratra.q.core.prop;

/**
 * A boolean system property described by a {@link QPropDescB} on the subclass; the same as
 * {@link BoolProp}.
 */
public abstract class QPropBool extends BoolProp {
}
