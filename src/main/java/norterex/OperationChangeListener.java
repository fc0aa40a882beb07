/*
 * Receives notice that an operation changed a repository, with the kind of change and whether it
 * succeeded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface OperationChangeListener {
	OperationChangeListener NOOP = (repository, kind, success) -> {
	};

	/**
	 * Same as {@link #NOOP}.
	 */
	OperationChangeListener NONE = NOOP;

	void notifyChanged(@NotNull DataSource repository, @NotNull ChangeKind kind, boolean success);
}
