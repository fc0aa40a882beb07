package norterex;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

/**
 * A changed path as JGit's rename detection sees it: an added path with its new blob, a deleted
 * path with its old blob, or (without an action) a modified path.
 */
abstract class AbstractDiffEntry extends DiffEntry {

    private static final AbbreviatedObjectId ZERO_ID = AbbreviatedObjectId.fromObjectId(ObjectId.zeroId());

    protected AbstractDiffEntry(String path, @Nullable CommitId commitId, @Nullable ChangeAction action) {
        final AbbreviatedObjectId id = commitId != null ? AbbreviatedObjectId.fromObjectId(ShaUtils.toObjectId(commitId)) : ZERO_ID;
        if (action == ChangeAction.ADD) {
            changeType = ChangeType.ADD;
            oldPath = DEV_NULL;
            oldMode = FileMode.MISSING;
            oldId = ZERO_ID;
            newPath = path;
            newMode = FileMode.REGULAR_FILE;
            newId = id;
        }
        else if (action == ChangeAction.DELETE) {
            changeType = ChangeType.DELETE;
            oldPath = path;
            oldMode = FileMode.REGULAR_FILE;
            oldId = id;
            newPath = DEV_NULL;
            newMode = FileMode.MISSING;
            newId = ZERO_ID;
        }
        else {
            changeType = ChangeType.MODIFY;
            oldPath = path;
            newPath = path;
            oldMode = FileMode.REGULAR_FILE;
            newMode = FileMode.REGULAR_FILE;
            oldId = id;
            newId = id;
        }
    }

    /** Whether the entry is an addition or a deletion, the only kinds renames are paired from. */
    boolean isRenameCandidate() {
        return changeType == ChangeType.ADD || changeType == ChangeType.DELETE;
    }
}
