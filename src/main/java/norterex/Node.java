/*
 * Node of the repository model tree that says whether it is virtual and gives its root graph node
 * and the name of its version-control path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Node
		extends RepositoryEntry {
	boolean isVirtual();

	RepositoryGraphNode getRootNode();

	@NotNull
	String getVcsPathName();
}
