/*
 * Gathers the distinct commit ids of the given nodes into a new mutable set, skipping nodes whose
 * id is null. Empty input gives an empty set.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CommitIdCollector {
	public static @NotNull
	Set<CommitId> collectCommitIds(@NotNull Collection<? extends NodeTrait> nodes) {
		Set<CommitId> result = new HashSet<>();
		for (NodeTrait node : nodes) {
			CommitId commit = node.getCommitId();
			if (commit != null) {
				result.add(commit);
			}
		}
		return result;
	}
}
