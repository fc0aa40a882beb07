/*
 * Decorates an action item as its negation by prefixing name, description and string form with
 * "!". For example, an inner item named "merged" yields "!merged".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NegatedFilter implements ActionItem {
    private final ActionItem inner;

    public NegatedFilter(@NotNull ActionItem inner) {
        if (inner == null) throwNotNull(0);
        this.inner = inner;
    }

    @Override public String getName() {
        return "!" + inner.getName();
    }

    @Override public String getDescription() {
        return "!" + inner.getDescription();
    }

    /**
     * Only instances of exactly NegatedFilter with equal inner items are equal. The hash is the
     * inner item's own, so a filter and its negation share a hash value.
     */
    @Override public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != NegatedFilter.class) return false;
        return inner.equals(((NegatedFilter) obj).inner);
    }

    @Override public int hashCode() {
        return inner.hashCode();
    }

    @Override public String toString() {
        return "!" + inner;
    }

    public ActionItem getInner() {
        return inner;
    }

  private static void throwNotNull(int i) {
    String s = String.format("Argument %s for @NotNull parameter must not be null", 0);
    throw new IllegalArgumentException(s);
  }
}
