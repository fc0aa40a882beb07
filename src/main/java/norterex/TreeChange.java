/*
 * Describes one path's change between an old and a new tree as produced by a tree diff. The old
 * tree and id are null for additions, while the new tree, path and change kind are annotated
 * non-null. It also carries the raw path bytes, the file mode and, when rename detection matched
 * the path, the matching FileChange.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeChange
{
    @Nullable
    private final CommitId oldTree;
    @Nullable
    private final CommitId oldId;
    @NotNull
    private final CommitId newTree;
    @Nullable
    private final CommitId newId;
    @NotNull
    private final RepoPath path;
    private final byte[] rawPath;
    private final FileModeInfo mode;
    @NotNull
    private final StatusKind changeType;
    /**
     * Set only when the new path matched a rename or copy; otherwise null.
     */
    @Nullable
    private final FileChange renameInfo;

    public TreeChange(@Nullable CommitId oldTree, @Nullable CommitId oldId, @NotNull CommitId newTree, @Nullable CommitId newId,
                      @NotNull RepoPath path, @NotNull byte[] rawPath, FileModeInfo mode, @NotNull StatusKind changeType,
                      @Nullable FileChange renameInfo)
    {
        this.oldTree = oldTree;
        this.oldId = oldId;
        this.newTree = newTree;
        this.newId = newId;
        this.path = path;
        this.rawPath = rawPath;
        this.mode = mode;
        this.changeType = changeType;
        this.renameInfo = renameInfo;
    }

    @Override
    public String toString()
    {
        // Prints path, kind, old tree and new tree separated by space-quote, so an addition shows
        // "null" for the old tree.
        StringBuilder text = (new StringBuilder()).append(this.path).append(" '").append(this.changeType).append(" '").append(this.oldTree).append(" '").append(this.newTree);

        return text.toString();
    }

    @NotNull
    public StatusKind getChangeType()
    {
        return this.changeType;
    }

    public FileModeInfo getMode()
    {
        return this.mode;
    }

    @NotNull
    public RepoPath getPath()
    {
        return this.path;
    }

    @Nullable
    public CommitId getOldTree()
    {
        return this.oldTree;
    }

    @Nullable
    public CommitId getOldId()
    {
        return this.oldId;
    }

    @NotNull
    public CommitId getNewTree()
    {
        return this.newTree;
    }

    @Nullable
    public CommitId getNewId()
    {
        return this.newId;
    }

    @Nullable
    public FileChange getRenameInfo()
    {
        return this.renameInfo;
    }
}
