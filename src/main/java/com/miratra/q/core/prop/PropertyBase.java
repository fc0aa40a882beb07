package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Settings;

/**
 * A numeric system property whose key, bounds, default and older keys come from the
 * {@link QPropDescI} on the subclass or on the type it extends. The value is read on each call.
 */
public abstract class PropertyBase {
    private final QPropDescI desc;

    protected PropertyBase() {
        desc = findDesc(getClass());
    }

    @NotNull
    public String getKey() {
        return desc.key();
    }

    public int getDefaultValue() {
        return desc.def();
    }

    /** The value set under the key or an older key, limited to min..max; else the default. */
    public int getInt() {
        final String key = findSetKey();
        return key != null ? Settings.getInt(key, desc.min(), desc.max(), desc.def()) : desc.def();
    }

    public long getLong() {
        return getInt();
    }

    @Nullable
    private String findSetKey() {
        if (Settings.getString(desc.key()) != null) {
            return desc.key();
        }
        for (String entry : desc.alternates()) {
            for (String alternate : entry.split(",")) {
                final String key = alternate.trim();
                if (!key.isEmpty() && Settings.getString(key) != null) {
                    return key;
                }
            }
        }
        return null;
    }

    @NotNull
    private static QPropDescI findDesc(@NotNull Class<?> type) {
        for (Class<?> c = type; c != null && c != PropertyBase.class; c = c.getSuperclass()) {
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
