package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a string system property: put on a property class or on the type it extends.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescS {
    /** Marks an unset default: the property's value is then null. */
    String NO_DEFAULT = "\u0000";

    String key();

    String def() default NO_DEFAULT;

    /** Older keys, read when the key itself is not set. */
    String[] alternates() default {};

    boolean needsRestart() default true;

    String desc();
}
