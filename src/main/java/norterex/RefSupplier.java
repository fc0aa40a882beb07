package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the current refs of a repository when a commit graph is updated.
 */
public interface RefSupplier {
    @NotNull
    RefSet get();
}
