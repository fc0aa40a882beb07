package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Extension to {@link ListChangeListener} that can apply a change itself. */
public interface ListChangeHandler extends ListChangeListener {

	/**
	 * Tests whether this handler is capable of applying the given change.
	 * @return whether {@link #apply(List, List, Object, boolean)} is capable of running
	 */
	boolean accepts (@NotNull List removed, @NotNull List added, @NotNull Object root, boolean positionsChanged);

	/**
	 * Callers are expected to call this only when accepts returned true for the same arguments.
	 */
	void apply (@NotNull List removed, @NotNull List added, @NotNull Object root, boolean positionsChanged);

}
