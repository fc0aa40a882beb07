/*
 * A LogContext with no repository, status, notes or linked item, which only serves the item list
 * it was given. The revision is always RepoPath.ROOT, and the payload is whatever getLinkedItem
 * returns.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyContext implements LogContext {
	private final List items;

	protected EmptyContext(List items) {
		this.items = items;
	}

	@Override
	@Nullable
	public RepositoryRoot getRepository() {
		return null;
	}

	@Nullable
	public DirectoryEntry getLinkedItem() {
		return null;
	}

	@Override
	@NotNull
	public List getItems() {
		// Each call returns a new list copied from the stored items.
		return new ArrayList(this.items);
	}

	@Override
	@NotNull
	public RepoPath getRevision() {
		return RepoPath.ROOT;
	}

	@Override
	@NotNull
	public List getNotes() {
		return Collections.emptyList();
	}

	@Override
	@Nullable
	public RepositoryState getStatus() {
		return null;
	}

	@Override
	@Nullable
	public Object getPayload() {
		// Delegates, so a subclass overriding getLinkedItem also changes the payload.
		return getLinkedItem();
	}
}
