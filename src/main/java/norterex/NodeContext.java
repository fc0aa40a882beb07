package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies root repository and graph state to processors.
 */
public interface NodeContext {
	@NotNull
	Repository7 getRoot ();

	@NotNull
	GraphNodeSource getState ();
}
