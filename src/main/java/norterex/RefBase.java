package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote entry of a repository's configuration, known by name and URL: either a Git remote
 * (its object) or a symbolic entry such as an SVN remote.
 */
public abstract class RefBase implements RefTarget {
    @NotNull
    private final String name;
    @NotNull
    private final RemoteUri url;

    protected RefBase(@NotNull String name, @NotNull RemoteUri url) {
        this.name = name;
        this.url = url;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public RemoteUri getUrl() {
        return url;
    }

    public abstract boolean isSymbolic();

    /** The Git remote this entry stands for. */
    public abstract ExcludedRef getObject();

    /** This entry as a symbolic one. */
    public abstract SymbolicRef asSymbolic();

    @Override
    public String toString() {
        return name;
    }
}
