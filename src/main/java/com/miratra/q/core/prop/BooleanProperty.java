package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Settings;

/**
 * A boolean system property described by a {@link QPropDescB} on the subclass or on the type it
 * extends; when its key is not set, the older keys of the description are read before the default.
 */
public abstract class BooleanProperty extends BoolProp {
    @Nullable
    private final QPropDescB desc;

    protected BooleanProperty() {
        desc = findDesc(getClass());
    }

    @Override
    public boolean getValue() {
        if (desc != null && Settings.getString(desc.key()) == null) {
            for (String alternate : desc.alternates()) {
                if (Settings.getString(alternate) != null) {
                    return Settings.getBoolean(alternate, desc.def());
                }
            }
        }
        return super.getValue();
    }

    public boolean get() {
        return getValue();
    }

    public boolean getBoolean() {
        return getValue();
    }

    @Nullable
    private static QPropDescB findDesc(@NotNull Class<?> type) {
        for (Class<?> c = type; c != null && c != BooleanProperty.class; c = c.getSuperclass()) {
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
        return null;
    }
}
