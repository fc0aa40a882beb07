/*
 * Handles a commit time and an optional node against a context and listener; noop, which
 * defaultProcessor also returns, ignores them all and returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Processor {

	static Processor noop () {
		return (commitTime,  node, sink, listener) -> false;
	}

	static Processor defaultProcessor () {
		return noop();
	}

	/**
	 * @param node the node or <code>null</code>
	 */
	boolean process (int commitTime, @Nullable GraphNodeSource node, @NotNull NodeContext sink, @NotNull GraphUpdateListener listener);

}
