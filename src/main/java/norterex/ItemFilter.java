/*
 * Filters tree nodes by rejecting virtual nodes unless a subclass overrides allowsUnfiltered to
 * return true, then passing the rest to accepts. matchesItem is final, so subclasses cannot bypass
 * that check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class ItemFilter extends NodeFilterBase {
    protected abstract boolean accepts(@NotNull GenericNode virtualObject);

    protected ItemFilter(@NotNull GenericNode root) {
        super(root);
    }

    @Override
    protected final boolean matchesItem(@NotNull GenericNode item) {
        if (item.isVirtual() && !allowsUnfiltered()) {
            return false;
        }
        return accepts(item);
    }

    protected boolean allowsUnfiltered() {
        return false;
    }

    @Override
    protected boolean matchesObject(@NotNull Object data) {
        // Casts without a check, so data that is not a GenericNode throws ClassCastException.
        return matchesItem((GenericNode) data);
    }
}
