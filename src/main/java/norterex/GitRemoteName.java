package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name wrapper compared by its exact string; equals also requires the same runtime class, so a
 * subclass with the same name is never equal to a GitRemoteName.
 */
public class GitRemoteName implements NameSource {
    private final String name;

    /**
     * Compares only getName() of any two NameSource values, whatever their classes; two nulls
     * count as the same, one null as different.
     */
    public static boolean sameName(@Nullable NameSource q1, @Nullable NameSource q2) {
        if (q1 == q2) {
            return true;
        }
        if (q1 == null || q2 == null) {
            return false;
        }

        return Objects.equals(q1.getName(), q2.getName());
    }

    public GitRemoteName(@NotNull String name) {
        this.name = name;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj.getClass() == getClass()) {
            return name.equals(((GitRemoteName) obj).name);
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
