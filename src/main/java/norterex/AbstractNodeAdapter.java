/*
 * Base node that hands its LogWindowSelectionModel to BaseNode and keeps a RepoView alongside it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractNodeAdapter extends BaseNode {
   private final RepoView context;

   protected AbstractNodeAdapter(@NotNull LogWindowSelectionModel commitId, RepoView context) {
      super(commitId);
      this.context = context;
   }
}
