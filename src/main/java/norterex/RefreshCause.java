package norterex;

/**
 * Why a repository tree was refreshed.
 */
public interface RefreshCause {
    /** Whether the tree was rebuilt, rather than only updated. */
    boolean isRebuilt();
}
