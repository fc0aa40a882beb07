/*
 * Holds the entries shown in the commit dialog and records the set of file statuses they contain,
 * so callers can test which statuses are present without scanning the list. Lists come from a
 * plain list through of, or from a file selection filtered by a state matcher through fromSource,
 * or as the shared EMPTY instance.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class CommitEntryList extends ChangeEntryList {
  public static final CommitEntryList EMPTY = new CommitEntryList(Collections.emptyList());

  public static CommitEntryList of(final List list) {
    return new CommitEntryList(list);
  }

  public static CommitEntryList fromSource(final FileSelection source,
                                           final StateFilter matcher) {
    final List commits = source.getEntries(matcher);
    List entries = new ArrayList();

    // Each matching entry is copied into a new CommitFileEntry with the same file and status.
    for (final CommitFileEntry commit : (List<CommitFileEntry>) commits) {
      final RepoFile file = commit.getFile();
      final FileStatus fileStatus = commit.getStatus();
      final CommitFileEntry change = new CommitFileEntry(file, fileStatus);
      entries.add(change);
    }

    return new CommitEntryList(entries);
  }

  private CommitEntryList(Collection items) {
    super(items);
    // Every item must be a CommitFileEntry, or the cast fails. The selectionSet initializer has
    // already run once super returns, so the set is ready here.
    for(CommitFileEntry item : (Collection<CommitFileEntry>) items) {
      selectionSet.add(item.getStatus());
    }
  }

  public boolean containsAll(final Set statuses) {
    return selectionSet.matches(statuses);
  }

  private final StatusSet selectionSet = new StatusSet();
}
