package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Nodes are fed one by one through build, then collect finishes the pass.
 */
public interface TreeBuilder {

	/**
	 * Returns whether the node was accepted into the output.
	 */
	boolean build (GraphRowNode node, CommitId[] childRefs, ProgressMonitor progress);

	/**
	 * Finishes building and handles the nodes that are still pending.
	 *
	 * @param includeUnmatched whether nodes left unmatched are returned
	 * @param creator          creates nodes for references that could not be resolved
	 */
	Set collect (boolean includeUnmatched, @NotNull NodeCreator creator);

	/**
	 * Tells whether collect leaves nothing unresolved.
	 */
	boolean isComplete ();
}
