/*
 * An immutable registry entry that bundles a key, an action and an execution context. Equality and
 * hashing cover all three fields, so entries can be kept in sets or used as map keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * One registration of a registry: the key, the action and the context it runs in. Two entries
 * are equal when all three are.
 */
public final class ActionRegistration {

    private final Action key;
    private final ActionBase action;
    private final ExecutionContext context;

    public ActionRegistration(@NotNull Action key, @NotNull ActionBase action, @NotNull ExecutionContext context) {
        this.key = key;
        this.action = action;
        this.context = context;
    }

    @NotNull
    public Action getKey() {
        return key;
    }

    @NotNull
    public ActionBase getAction() {
        return action;
    }

    @NotNull
    public ExecutionContext getContext() {
        return context;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also makes null unequal. Because the class is final, no subclass can
        // break symmetry.
        if (!(o instanceof ActionRegistration)) {
            return false;
        }
        final ActionRegistration other = (ActionRegistration) o;
        // Each field is compared with its own equals, so an entry with the same key and action but
        // a different context is a distinct entry.
        return key.equals(other.key) && action.equals(other.action) && context.equals(other.context);
    }

    @Override
    public int hashCode() {
        // Hashing the same three fields that equals compares gives equal entries equal hash codes,
        // as hash-based collections need.
        return Objects.hash(key, action, context);
    }
}
