package norterex;

import java.nio.charset.Charset;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The computed blame of a root: every version of the file that was looked at, and how their lines
 * link. Cached per root together with the options it was computed with.
 */
public interface GraphData {

    /** The root the blame was computed for. */
    @NotNull
    BlamePosition getRootInfo();

    /** The position the blame starts at. */
    @NotNull
    BlamePosition getRootPosition();

    /** The next value of the counter new line versions take their birth from. */
    long nextCounter();

    /** The commits and paths of all file versions. */
    @NotNull
    Collection<PathAtCommit> getCommitPaths();

    /** The version of the file at the commit and path. */
    @NotNull
    BlameFileVersion getNode(@NotNull PathAtCommit commitPath);

    /** The node of the graph layout for the commit and path, null if it has none. */
    @Nullable
    LayoutNodeRef findNode(@NotNull PathAtCommit commitPath);

    int getNodeCount();

    int getPositionCount();

    /** Whether lines were compared as lines rather than as words. */
    boolean isLineMode();

    /** Whether line ends took part in the comparison. */
    boolean isLineEnd();

    /** The charset the versions were read with, null for the default. */
    @Nullable
    Charset getCharset();
}
