package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Told that something changed; the argument is the changed object, e.g. the model or view that
 * fired the change.
 */
@FunctionalInterface
public interface ObjectChangeListener {

    void notifyChanged(@Nullable Object changed);
}
