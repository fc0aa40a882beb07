package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A version of the blamed file at a commit: its lines, and the versions it was merged from and
 * into.
 */
public interface BlameFileVersion {

    /** The index of the version in the blame graph. */
    int getIndex();

    @NotNull
    PathAtCommit getCommitRef();

    /** The line count. */
    int getCount();

    /** The lines, as line versions. */
    @NotNull
    List<BlameLineVersion> getLinks();

    /** The line at the index. */
    @NotNull
    BlameLineVersion get(int index);

    /** The index of the line, -1 if it is no line of this version. */
    int indexOf(@NotNull BlameLineVersion line);

    /** The versions merged into this one. */
    @NotNull
    List<BlameFileVersion> getChildren();

    /** The version this one was merged into, null if none. */
    @Nullable
    BlameFileVersion getMergedInto();

    /**
     * The next version on the chain of this one, null at its end.
     *
     * @param followMerges whether the chain continues through merges
     */
    @Nullable
    BlameFileVersion getNextCommit(boolean followMerges);

    boolean isBinary();

    /** False when the version could not be read. */
    boolean isValid();
}
