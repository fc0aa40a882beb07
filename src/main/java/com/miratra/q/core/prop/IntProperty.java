package com.miratra.q.core.prop;

/**
 * An int system property described by a {@link QPropDescI} on the subclass.
 */
public abstract class IntProperty extends PropertyBase {

    public int getValue() {
        return getInt();
    }
}
