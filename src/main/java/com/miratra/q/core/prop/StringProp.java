package com.miratra.q.core.prop;

import org.jetbrains.annotations.Nullable;

/**
 * A string system property described by a {@link QPropDescS} on the subclass.
 */
public abstract class StringProp extends StringProperty {

    @Nullable
    public String get() {
        return getValue();
    }
}
