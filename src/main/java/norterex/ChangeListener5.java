package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener5 {
	/**
	 * Listener that ignores every change notification, for callers that need none.
	 */
	ChangeListener5 NOOP = (repository, kind, success) -> {
	};

	/**
	 * Same as {@link #NOOP}.
	 */
	ChangeListener5 NONE = NOOP;

	void notifyChanged(@NotNull DataSource repository, @NotNull ChangeKind kind, boolean success);
}
