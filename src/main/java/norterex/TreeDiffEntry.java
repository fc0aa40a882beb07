/*
 * Builds a JGit DiffEntry for one path from an old and a new GitTreeEntry, deriving the change
 * type from which sides are skipped, the ids from each entry, and the modes from directory and
 * existence checks.
 */
package norterex;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

public class TreeDiffEntry extends DiffEntry
{
  public TreeDiffEntry(final String oldPath, final GitTreeEntry oldEntry, final GitTreeEntry newEntry)
  {
    super();
    // Old present and new skipped gives DELETE, the reverse gives ADD, both present gives MODIFY;
    // when both are skipped no change type is set here.
    if (!oldEntry.isSkipped() && newEntry.isSkipped())
    {
      this.setChangeType(ChangeType.DELETE);
    }
    else if (oldEntry.isSkipped() && !newEntry.isSkipped())
    {
      this.setChangeType(ChangeType.ADD);
    }
    else if (!oldEntry.isSkipped() && !newEntry.isSkipped())
    {
      this.setChangeType(ChangeType.MODIFY);
    }
    this.setOldObjectId(oldEntry.getObjectId());
    this.setNewObjectId(newEntry.getObjectId());
    // A directory maps to TREE; otherwise an existing entry keeps its own mode and a missing side is MISSING.
    this.oldMode = (oldEntry.getFileMode().isDirectory() ? FileMode.TREE : (oldEntry.exists() ? oldEntry.getFileMode().getKind() : FileMode.MISSING));
    this.newMode = (newEntry.getFileMode().isDirectory() ? FileMode.TREE : (newEntry.exists() ? newEntry.getFileMode().getKind() : FileMode.MISSING));
    this.oldPath = oldPath;
    this.newPath = oldPath;
  }

  public void setChangeType(final ChangeType changeType) {
    this.changeType = changeType;
  }

  /**
   * A null id is stored as the zero id, and each id is kept as a full-length AbbreviatedObjectId.
   */
  public void setOldObjectId(final GitObjectId objectId)
  {
    this.setOldId(objectId == null ? ObjectId.zeroId() : objectId.getObjectId());
  }

  public void setNewObjectId(final GitObjectId objectId)
  {
    this.setNewId(objectId == null ? ObjectId.zeroId() : objectId.getObjectId());
  }

  private void setNewId(final ObjectId objectId) {
    this.newId = AbbreviatedObjectId.fromObjectId(objectId);
  }

  private void setOldId(final ObjectId objectId) {
    this.oldId = AbbreviatedObjectId.fromObjectId(objectId);
  }
}
