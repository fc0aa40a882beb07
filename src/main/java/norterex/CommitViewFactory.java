/*
 * Builds an HgContextSource view for a given Git context, declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitViewFactory {
  @NotNull
  HgContextSource createView(@NotNull GitContext context);
}
