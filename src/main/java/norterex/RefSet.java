/*
 * Keeps two fixed ref sets: the constructor copies each argument and wraps the copy unmodifiable,
 * so callers cannot change them later, and iteration follows the given order. getRefs and
 * getIncluded return the same set, and the shared empty instance holds no refs.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The refs a graph is built from: the included ones, whose history is shown, and the excluded
 * ones, whose history is left out.
 */
public class RefSet {

    private static final RefSet EMPTY = new RefSet(Collections.emptySet(), Collections.emptySet());

    @NotNull
    private final Set included;
    @NotNull
    private final Set excluded;

    public RefSet(@NotNull Set included, @NotNull Set excluded) {
        // The copy comes before the wrap because an unmodifiable view alone would still show later
        // changes the caller makes to its own set.
        this.included = Collections.unmodifiableSet(new LinkedHashSet(included));
        this.excluded = Collections.unmodifiableSet(new LinkedHashSet(excluded));
    }

    @NotNull
    public static RefSet empty() {
        return EMPTY;
    }

    /**
     * The given refs included, none excluded.
     */
    @NotNull
    public static RefSet of(@NotNull Set refs) {
        return new RefSet(refs, Collections.emptySet());
    }

    @NotNull
    public Set getIncluded() {
        return included;
    }

    @NotNull
    public Set getExcluded() {
        return excluded;
    }

    /**
     * The included refs.
     */
    @NotNull
    public Set getRefs() {
        return included;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RefSet)) {
            return false;
        }
        final RefSet other = (RefSet) obj;
        // Set equality ignores order, so two RefSets with the same refs given in a different order
        // are equal.
        return included.equals(other.included) && excluded.equals(other.excluded);
    }

    @Override
    public int hashCode() {
        return Objects.hash(included, excluded);
    }

    @Override
    public String toString() {
        return "+" + included + " -" + excluded;
    }
}
