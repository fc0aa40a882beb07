package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Settings;

/**
 * A string system property whose key, default and older keys come from the {@link QPropDescS}
 * on the subclass or on the type it extends.
 */
public abstract class StringProperty {
    private final QPropDescS desc;

    protected StringProperty() {
        desc = findDesc(getClass());
    }

    @NotNull
    public String getKey() {
        return desc.key();
    }

    @Nullable
    public String getDefaultValue() {
        return QPropDescS.NO_DEFAULT.equals(desc.def()) ? null : desc.def();
    }

    /** The value set under the key or one of its older keys, else the default. */
    @Nullable
    public String getValue() {
        return getValue(getDefaultValue());
    }

    @Nullable
    public String getValue(@Nullable String defaultValue) {
        String value = Settings.getString(desc.key());
        for (int i = 0; value == null && i < desc.alternates().length; i++) {
            value = Settings.getString(desc.alternates()[i]);
        }
        return value != null ? value : defaultValue;
    }

    @Nullable
    public String getString() {
        return getValue();
    }

    @NotNull
    private static QPropDescS findDesc(@NotNull Class<?> type) {
        for (Class<?> c = type; c != null && c != StringProperty.class; c = c.getSuperclass()) {
            final QPropDescS onClass = c.getAnnotation(QPropDescS.class);
            if (onClass != null) {
                return onClass;
            }
            final AnnotatedType superType = c.getAnnotatedSuperclass();
            final QPropDescS onSuper = superType != null ? superType.getAnnotation(QPropDescS.class) : null;
            if (onSuper != null) {
                return onSuper;
            }
        }
        throw new IllegalStateException("No @QPropDescS on " + type.getName());
    }
}
