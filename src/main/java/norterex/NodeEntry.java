package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

class NodeEntry {

	private final CommitId key;

	/** Set of {@link GraphRowNode nodes} that cannot yet be linked up. */
	@Nullable
	Set pending = TreeBuilderBase.emptySet;

	protected NodeEntry (CommitId ref) {
		this.key = ref;
	}

	public String toString () {
		return this.key.getId();
	}
}
