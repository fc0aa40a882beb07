package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The name of an svn-remote of a Git-SVN repository, e.g. "svn" in [svn-remote "svn"].
 */
public final class RemoteName implements NameSource {
    /** The remote git svn uses when none is named. */
    public static final RemoteName DEFAULT = new RemoteName("svn");
    public static final RemoteName ORIGIN = new RemoteName("origin");

    @NotNull
    private final String name;

    public RemoteName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof RemoteName && name.equals(((RemoteName) o).name));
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
