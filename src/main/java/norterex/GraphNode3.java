package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the graph of a blame position.
 */
public interface GraphNode3 extends BlameRow {

    @NotNull
    NodeRole getRole();

    @NotNull
    CommitRef2 getCommitRef();

    /** The version of the file in the commit. */
    @NotNull
    CommitInfo5 getCommitInfo();

    /** The ref labels shown at the commit. */
    @NotNull
    List<RefDecoration> getDecorations();
}
