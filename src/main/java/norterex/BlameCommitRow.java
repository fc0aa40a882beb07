package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the graph of a blame position.
 */
public interface BlameCommitRow extends BlameRow {

    @NotNull
    NodeRole getRole();

    @NotNull
    PathAtCommit getCommitRef();

    /** The version of the file in the commit. */
    @NotNull
    BlameFileVersion getCommitInfo();

    /** The ref labels shown at the commit. */
    @NotNull
    List<RefDecoration> getDecorations();
}
