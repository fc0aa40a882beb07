/*
 * Immutable set of history operations, copied on construction so later changes to the source set
 * do not affect it.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Set of history operations flagged for a root.
 */
public class RootFlags {
	private final Set<HistoryOperation> flags;

	public static RootFlags empty() {
		return new RootFlags(Collections.<HistoryOperation>emptySet());
	}

	public static RootFlags fromSet(final FlagSet flags) {
		return new RootFlags(new HashSet(flags.getFlags()));
	}

	private RootFlags(@NotNull final Set<HistoryOperation> flags) {
		this.flags = new HashSet(flags);
	}

	@Override
	public int hashCode() {
		return flags.hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		// Instances of different classes, including subclasses, never compare equal; otherwise
		// equal sets of flags make them equal, matching hashCode.
		if ((other == null) || (other.getClass() != getClass())) {
			return false;
		}

		final RootFlags that = (RootFlags)other;

		return flags.equals(that.flags);
	}

	public boolean contains(@NotNull final HistoryOperation flag) {
		return flags.contains(flag);
	}
}
