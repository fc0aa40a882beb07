/*
 * Supplies the repository root and node source a node is processed against.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeContext {
	@NotNull
	RootedRepository getRoot ();

	@NotNull
	GraphNodeSource getState ();
}
