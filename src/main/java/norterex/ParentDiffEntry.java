package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One path's comparison between a parent and the target. Ids are null where that side is missing;
 * modeHint prefers the target mode.
 */
class ParentDiffEntry extends AbstractDiffEntry
{
    final byte[] path;
    final StatusKind changeType;
    final FileMode2 oldMode;
    @Nullable final CommitId oldId;
    final FileMode2 newMode;
    @Nullable final CommitId newId;
    final FileMode2 modeHint;

    protected ParentDiffEntry(String parentName, @Nullable CommitId parentCommit, @Nullable ChangeAction action,
                             byte[] path, StatusKind changeType, @NotNull FileMode2 oldMode, @Nullable CommitId oldId,
                             @NotNull FileMode2 newMode, @Nullable CommitId newId, FileMode2 modeHint)
    {
        super(parentName, parentCommit, action);
        this.path = path;
        this.changeType = changeType;
        this.oldMode = oldMode;
        this.oldId = oldId;
        this.newMode = newMode;
        this.newId = newId;
        this.modeHint = modeHint;
    }
}
