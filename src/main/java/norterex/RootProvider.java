package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the repository root a view shows; null while it shows none.
 */
public interface RootProvider {
    @Nullable
    RootedRepository getRoot();
}
