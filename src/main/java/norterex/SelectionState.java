/*
 * Holds a selection of log entries and path items that belong to one repository. The constructor
 * checks that each entry and item has this repository, or one within it. It then copies both
 * collections, so later changes to the arguments do not affect the state. of and the protected
 * constructor give an empty selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectionState {
	@Nullable
	final RepositoryRoot repository;
	@NotNull
	final List entries;
	@NotNull
	final Map itemsByKey;

	public static SelectionState of(@Nullable RepositoryRoot repository) {
		return new SelectionState(repository, Collections.emptyList(), Collections.emptyMap());
	}

	/**
	 * An empty state with no repository, for subclasses that hold their selection themselves.
	 */
	protected SelectionState() {
		this(null, Collections.emptyList(), Collections.emptyMap());
	}

	public SelectionState(@Nullable RepositoryRoot repository, @NotNull List entries, @NotNull Map itemsByKey) {
		this.repository = repository;
		Iterator iterator = entries.iterator();

		while(iterator.hasNext()) {
			LogFile entry = (LogFile)iterator.next();
			// Passes when the entry's repository is the same object, or when
			// RepositoryUtils.isWithin accepts it for the selection's repository.
			Assertions.require(entry.getRepository() == repository || RepositoryUtils.isWithin(repository, entry.getRepository()));
		}

		iterator = itemsByKey.values().iterator();

		while(iterator.hasNext()) {
			RepoFile item = (RepoFile)iterator.next();
			Assertions.require(item.getRepository() == repository || RepositoryUtils.isWithin(repository, item.getRepository()));
		}

		// The checks run before the copies are made, so a failing check leaves the state unbuilt.
		this.entries = new ArrayList(entries);
		this.itemsByKey = new HashMap(itemsByKey);
	}

	@Nullable
	public RepositoryRoot getRepository() {
		return repository;
	}

	/** True if neither log entries nor path items are selected. */
	public boolean isEmpty() {
		return entries.isEmpty() && itemsByKey.isEmpty();
	}
}
