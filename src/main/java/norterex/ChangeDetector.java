/*
 * Collects what a scan finds for subclasses. Entries added through addChange or addChangeEntry are
 * kept in a set, and markIndexScanned and markCommitsScanned raise two flags. snapshot packs the
 * flags and the set into a ChangeSnapshot. addChanges differs: it hands each change straight to
 * onChange and stores nothing.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ChangeDetector {

  protected final static JdkLogger LOG = LoggerFactory.getLogger("norterex.root.change.detector");

  protected abstract void onChange(@NotNull RepoPath path, @NotNull ChangeKind kind);

  /**
   * A HashSet, so repeated entries collapse as far as PathChange equality allows.
   */
  private final Set<PathChange> pendingChanges = new HashSet<>();
  private boolean indexScanned;
  private boolean commitsScanned;

  protected ChangeDetector() {
  }

  protected final void addChanges(Collection<PathChange> changes) {
    for (PathChange change : changes) {
      onChange(change.getPath(), change.getKind());
    }
  }

  protected final void markIndexScanned() {
    if (LOG.isDebugEnabled()) LOG.debug("  ... index");
    indexScanned = true;
  }

  protected final void markCommitsScanned() {
    if (LOG.isDebugEnabled()) LOG.debug("  ... commits");
    commitsScanned = true;
  }

  protected final void addChange(@NotNull RepoPath wturi, @NotNull ChangeKind kind) {
    addChangeEntry(new PathChange(wturi, kind));
  }

  protected final void addChangeEntry(@NotNull PathChange entry) {
    if (LOG.isDebugEnabled()) LOG.debug("  ... wt-path: " + entry.getPath() + " <" + entry.getKind() + ">");
    pendingChanges.add(entry);
  }

  /**
   * The snapshot gets this very set, not a copy, so entries added afterwards also show up in it.
   */
  protected final ChangeSnapshot snapshot() {
    return new ChangeSnapshot(indexScanned, commitsScanned, pendingChanges);
  }
}
