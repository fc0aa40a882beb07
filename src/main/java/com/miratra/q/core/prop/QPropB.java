package com.miratra.q.core.prop;

/**
 * A boolean system property described by a {@link QPropDescB} on the subclass or on the type it
 * extends; the same as {@link BoolProp}.
 */
public abstract class QPropB extends BoolProp {
}
