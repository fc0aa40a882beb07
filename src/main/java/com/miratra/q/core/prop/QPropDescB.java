package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a boolean system property: put on a property class or on the type it extends.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescB {
    String key();

    boolean def();

    /** Older keys, read when the key itself is not set. */
    String[] alternates() default {};

    boolean needsRestart() default true;

    String desc();
}
