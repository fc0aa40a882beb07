/*
 * Finds renames and copies between two trees with JGit's RenameDetector: walkTree drives a
 * two-tree walk whose RenameVisitor receives this finder, and detectRenames runs the detector and
 * records, per new path, the old path and the old object id. Both maps are cleared at each
 * detectRenames call and handed out directly by the getters, so callers see later updates.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.diff.RenameDetector;

public class RenameFinder
{
  static
  {
    Locale.setDefault(Locale.ENGLISH);
  }
  final RenameDetector detector;
  private final HashMap renames;
  private final HashMap oldIdByPath;
  final SortedSet renamedPaths;

  @SneakyThrows
  public RenameFinder(final GitSvnRepository repo) {
    try
    {
      // A ConfigIllegalValueException from the detector setup is rethrown as CommitWalkException,
      // undeclared through @SneakyThrows.
      this.detector = new RenameDetector(repo.getRepository());
    }
    catch (ConfigIllegalValueException ex) {
      throw new CommitWalkException(ex.getMessage(), ex);
    }
    this.renames = new HashMap();
    this.oldIdByPath = new HashMap();
    this.renamedPaths = new TreeSet();
  }

  public HashMap getRenames() {
    return this.renames;
  }

  public HashMap getOldIdByPath() {
    return this.oldIdByPath;
  }

  public SortedSet getRenamedPaths() {
    return this.renamedPaths;
  }

  public void walkTree(final TreeWalkBase walk) throws CommitWalkException {
    Checks.assertEquals(2, walk.getTreeCount());
    walk.setVisitor(new RenameVisitor(this));
    walk.startTreeWalk();
  }

  private boolean isFileEntry(final GitTreeEntry entry2)
  {
    if(entry2.isSkipped())
    {
      return false;
    }

    final EntryType entryType = entry2.getFileMode();
    return entryType != null && entryType.isFile() && entryType != EntryType.GITLINK;
  }

  @SneakyThrows
  public Map detectRenames() {
    this.renames.clear();
    this.oldIdByPath.clear();
    List<DiffEntry> entries;
    try {
      entries = this.detector.compute();
    }
    catch (IOException ex) {
      throw CommitWalkException.wrap(ex);
    }

    for (final DiffEntry entry : entries)
    {
      // Only RENAME and COPY entries are recorded; a later entry for the same new path overwrites
      // an earlier one.
      if (entry.getChangeType() != ChangeType.RENAME && entry.getChangeType() != ChangeType.COPY)
      {
        continue;
      }

      final String nPath = entry.getNewPath();
      this.renames.put(nPath, entry.getOldPath());
      // fromObjectId maps a zero old id to null, so such a path has a null value here.
      this.oldIdByPath.put(nPath, GitObjectId.fromObjectId(entry.getOldId().toObjectId()));
    }


    return this.renames;
  }
}
