package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the SVN repository of an svn-remote is: the configured URL and, when known, a second URL
 * it is reached through.
 */
public interface RootLocator {

    @NotNull
    RepositoryUrl getUrl();

    @NotNull
    default RepositoryUrl getEffectiveUrl() {
        return getUrl();
    }

    @Nullable
    RepositoryUrl getBaseUrl();

    boolean isLocal();

    /**
     * The root URL the remote's branch layout is relative to.
     */
    @NotNull
    default RepositoryUrl getRoot() {
        return getEffectiveUrl();
    }

    /**
     * The head URL, if one is known.
     */
    @Nullable
    default RepositoryUrl getHead() {
        return null;
    }

    /**
     * A repository root known without asking the server, or null.
     */
    @Nullable
    default RepositoryUrl getCachedRoot() {
        return null;
    }

    /**
     * Whether a root fetched from the server may be stored and reused; local repositories are
     * cheap to ask.
     */
    default boolean isCached() {
        return !isLocal();
    }
}
