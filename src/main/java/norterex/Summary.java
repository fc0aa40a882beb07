/*
 * Holds a list of items, an optional head path, a set of ids and a set of names.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Summary {
	final List items;

	final RepoPath head;

	final Set ids;

	@NotNull
	final Set names;

	public Summary(@NotNull List items, @Nullable RepoPath head, @NotNull Set ids, @NotNull Set names) {
		this.items = items;
		this.head = head;
		// Only ids is copied into a new set; items and names keep the caller's collections.
		this.ids = new HashSet(ids);
		this.names = names;
	}
}
