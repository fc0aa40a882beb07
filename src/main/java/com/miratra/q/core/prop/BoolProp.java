package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;

import norterex.Settings;

/**
 * A boolean system property whose key and default come from the {@link QPropDescB} on the
 * subclass or on the type it extends.
 */
public abstract class BoolProp {

    private final QPropDescB desc;

    protected BoolProp() {
        desc = findDesc(getClass());
    }

    /** The value set under the key, else the default. */
    public boolean getValue() {
        return Settings.getBoolean(desc.key(), desc.def());
    }

    @NotNull
    private static QPropDescB findDesc(@NotNull Class<?> type) {
        for (Class<?> c = type; c != null && c != BoolProp.class; c = c.getSuperclass()) {
            final QPropDescB onClass = c.getAnnotation(QPropDescB.class);
            if (onClass != null) {
                return onClass;
            }
            final AnnotatedType superType = c.getAnnotatedSuperclass();
            final QPropDescB onSuper = superType != null ? superType.getAnnotation(QPropDescB.class) : null;
            if (onSuper != null) {
                return onSuper;
            }
        }
        throw new IllegalStateException("No @QPropDescB on " + type.getName());
    }
}
