package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A position of a blame: the file at a commit in a repository. Positions are the headers of the
 * blame table and the keys of the session cache.
 */
public interface BlamePosition extends Anchor {

    /** What the position is shown as. */
    @NotNull
    NameSource getInfo();

    /** The configuration of the position's repository. */
    @NotNull
    ClientConfig getConfig();

    /** The commit and path the blame of the position started from. */
    @NotNull
    PathAtCommit getRootRef();

    /** Positions are listed by this key first. */
    int getSortKey();
}
