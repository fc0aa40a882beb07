package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The roots (a revision set) a commit chooser starts from when none are stored; the system
 * settings may override them by key.
 */
public final class DefaultRoots {

    /** The key of the base roots: the heads of all branches. */
    public static final String baseRootsKey = "log.chooser.baseRoots";

    private static final String DEFAULT_BASE_ROOTS = "heads()";

    private DefaultRoots() {
    }

    @NotNull
    public static String forKey(@NotNull String key) {
        final String value = Settings.getString(key, baseRootsKey.equals(key) ? DEFAULT_BASE_ROOTS : "");
        return value != null ? value : DEFAULT_BASE_ROOTS;
    }
}
