package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;

import norterex.Settings;

/**
 * An int system property whose key, bounds and default come from the {@link QPropDescI} on the
 * subclass or on the type it extends. The value is read on each call.
 */
public abstract class IntProp {
    private final QPropDescI desc;

    protected IntProp() {
        desc = findDesc(getClass());
    }

    public int get() {
        return Settings.getInt(desc.key(), desc.min(), desc.max(), desc.def());
    }

    @NotNull
    private static QPropDescI findDesc(@NotNull Class<?> type) {
        for (Class<?> c = type; c != null && c != IntProp.class; c = c.getSuperclass()) {
            final QPropDescI onClass = c.getAnnotation(QPropDescI.class);
            if (onClass != null) {
                return onClass;
            }
            final AnnotatedType superType = c.getAnnotatedSuperclass();
            final QPropDescI onSuper = superType != null ? superType.getAnnotation(QPropDescI.class) : null;
            if (onSuper != null) {
                return onSuper;
            }
        }
        throw new IllegalStateException("No @QPropDescI on " + type.getName());
    }
}
