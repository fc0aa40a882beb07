/*
 * Gathers status events into commit entries: each event whose status the scan configuration
 * accepts becomes a CommitFileEntry for its repository and path, and build wraps the gathered list
 * in a CommitEntryList.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CommitSelectionBuilder {
  private final List entries;
  private final ScanConfiguration matcher;

  public CommitSelectionBuilder(@NotNull final ScanConfiguration matcher) {
    this.entries = new ArrayList();
    this.matcher = matcher;
  }

  public void addEntry(final LogRequestEvent entry, final RootedRepository repository) {
    final FileStatusEntry status = entry.getStatus();
    // Events the configuration rejects are dropped without any trace.
    if (!matcher.doesMatch(status)) {
      return;
    }

    final DataSourceImpl dataSource = new DataSourceImpl(repository, entry.getPath());
    final FileStatus fileStatus = status.getType();
    final CommitFileEntry changeEntry = new CommitFileEntry(dataSource, fileStatus);

    entries.add(changeEntry);
  }

  public CommitEntryList build() {
    return CommitEntryList.of(entries);
  }

}
