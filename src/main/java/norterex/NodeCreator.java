/*
 * Callback that turns an unresolved commit reference into a node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeCreator {

	Object createNode (@NotNull CommitId ref);

}
