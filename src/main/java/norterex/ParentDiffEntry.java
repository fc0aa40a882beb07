/*
 * Carries one path's change relative to a named parent commit: the parent name, parent commit and
 * action go to the base entry, while the path bytes, change kind, and the old and new modes and
 * object ids are kept here as package-visible final fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ParentDiffEntry extends AbstractDiffEntry
{
    final byte[] path;
    final StatusKind changeType;
    final GitFileMode oldMode;
    /**
     * Either object id may be null, while both modes must be non-null.
     */
    @Nullable final CommitId oldId;
    final GitFileMode newMode;
    @Nullable final CommitId newId;
    final GitFileMode modeHint;

    protected ParentDiffEntry(String parentName, @Nullable CommitId parentCommit, @Nullable ChangeAction action,
                             byte[] path, StatusKind changeType, @NotNull GitFileMode oldMode, @Nullable CommitId oldId,
                             @NotNull GitFileMode newMode, @Nullable CommitId newId, GitFileMode modeHint)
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
