/*
 * Builds a CommitLists from a collection of branches and a map of per-branch offsets.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface CommitListFactory {
    @NotNull
    CommitLists build(Collection col, Map map);
}
