package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an int system property: put on a property class or on the type it extends.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescI {
    String key();

    int def();

    int min() default 0;

    int max() default Integer.MAX_VALUE;

    /** Older keys, read when the key itself is not set; an entry may list several, comma separated. */
    String[] alternates() default {};

    boolean needsRestart() default true;

    String desc();
}
