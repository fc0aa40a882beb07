/*
 * Key collector for CommitMergeHandler that keys each conflict entry by its commit id. The Object
 * overload casts and delegates, so items must be ConflictEntry instances.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ConflictKeyProvider extends KeyCollector {
  final CommitMergeHandler handler;

  ConflictKeyProvider(CommitMergeHandler handler, RepoView repoView) {
    super(repoView);
    this.handler = handler;
  }

  @Nullable
  protected CommitId getKey(ConflictEntry entry) {
    return entry.getCommitId();
  }

  @Nullable
  @Override
  protected CommitId getKey(Object o) {
    return getKey((ConflictEntry)o);
  }
}
