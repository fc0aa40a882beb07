/*
 * Adapts path-level refresh notifications from an operation on one repository into the data-source
 * notifications of an operation change listener. Each path is wrapped together with the repository
 * given at construction.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class ForwardingChangeListener
	implements PathRefreshListener
{
	final OperationChangeListener delegate;
	final RootedRepository     repository;
	final GroupedChangeOperation owner;

	/**
	 * The owner may be null, as the two-argument constructor passes it; this class stores it but
	 * never reads it.
	 */
	ForwardingChangeListener(GroupedChangeOperation owner, OperationChangeListener delegate, RootedRepository repository) {
		this.owner = owner;
		this.delegate = delegate;
		this.repository = repository;
	}

	/** For a repository task that is no grouped operation. */
	ForwardingChangeListener(OperationChangeListener delegate, RootedRepository repository) {
		this(null, delegate, repository);
	}

	@Override
	public void notifyChanged(@NotNull DataSource change,
							  @NotNull ChangeKind changeKind,
							  boolean recursive) {
		delegate.notifyChanged(change, changeKind, recursive);
	}

	@Override
	public void refreshPath(RepoPath path, ChangeKind changeKind, boolean recursive) {
		delegate.notifyChanged(new DataSourceImpl(repository, path), changeKind, recursive);
	}

	@Override
	public void refreshPaths(Collection paths, ChangeKind changeKind, boolean recursive) {
		// Each path is reported with the given kind, then its parent, if any, with kind PARENT;
		// for example a/b.txt yields a/b.txt and then a as PARENT. A parent shared by several
		// paths is reported once per path.
		Iterator j = paths.iterator();
		while(j.hasNext()) {
			RepoPath parentPath;
			RepoPath path = (RepoPath)j.next();
			refreshPath(path, changeKind, recursive);
			if((parentPath = path.getParent()) != null)
				refreshPath(parentPath, ChangeKind.PARENT, recursive);
		}
	}
}
