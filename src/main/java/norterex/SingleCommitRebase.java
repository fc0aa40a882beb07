package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleCommitRebase extends InteractiveRebase {
	final CommitId commit;

	SingleCommitRebase(long id,
			   RepositoryClientEnvironment environment,
			   Output messages,
			   CommitId commit) {
		super(id, environment, messages);
		this.commit = commit;
	}

	@Nullable
	protected List transform(@NotNull List entries) {
		if (entries.isEmpty()) {
			LOG.error("Expected commits.");
			return null;
		}

		if (!((TodoEntry) entries.get(0)).commit.equals(commit)) {
			LOG.error("Expected commit " + commit.getHash() + " as first commit");
			return null;
		}

		// For example, entries pick X, pick Y, where X is the target commit, become the groups
		// edit X and pick Y.
		final List grouped = new ArrayList(entries.size());
		final Iterator iterator = entries.iterator();

		while (iterator.hasNext()) {
			final TodoEntry e = (TodoEntry) iterator.next();
			if (!e.pick) {
				LOG.error("Unexpected fixup command for commit " + e.commit.getHash());
				return null;
			}

			// only the first commit is stopped at for editing
			boolean edit = grouped.isEmpty();
			grouped.add(RebaseGroupImpl.ofCommitEdit(e.commit, edit));
		}

		return grouped;
	}
}
