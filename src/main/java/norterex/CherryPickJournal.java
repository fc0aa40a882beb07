/*
 * Adapts journal entries to the shared cherry-pick flow: the remote name comes from the entry's
 * remote ref, the commit from its commit id, and the path from its location.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickJournal extends CherryPickBase<JournalEntry> {
    final CherryPickJournalTask owner;

    @Override
    @Nullable
    protected String getRemoteName(@NotNull JournalEntry entry) {
        return entry.getRemoteRef().getRemoteName();
    }

    @Override
    protected CommitId getCommit(@NotNull JournalEntry entry) {
        return entry.getCommitId();
    }

    @Override
    @Nullable
    protected RepoPath getRef(@NotNull JournalEntry entry) {
        return entry.getLocation().getPath(true);
    }

    CherryPickJournal(CherryPickJournalTask owner, String title, RepoView context) {
        super(title, context);
        this.owner = owner;
    }

}
