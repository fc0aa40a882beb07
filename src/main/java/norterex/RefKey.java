/*
 * Keys a ref by its name alone, so refs with the same name give equal keys in maps and sets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a ref in the commit graph by its full name.
 */
public final class RefKey implements ActionItem {
    @NotNull
    private final String name;

    private RefKey(@NotNull String name) {
        this.name = name;
    }

    /**
     * The only way to make a key, taking the ref's name as it stands.
     */
    @NotNull
    public static RefKey forRef(@NotNull GitRef ref) {
        return new RefKey(ref.getName());
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Matches only another RefKey; the plain name string is not equal to it.
        return o instanceof RefKey && ((RefKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
