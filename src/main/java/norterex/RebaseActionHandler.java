/*
 * Offers a rebase action only for a file node of kind SUPPORTED. Performing it runs the file and
 * task validations, both named with the rebase text, and if both pass starts a
 * RebaseStartOperation with the view and the optional callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseActionHandler
  extends AbstractRepoAction
{
  @Nullable
  private final RebaseCallback callback;
  
  public RebaseActionHandler(@Nullable RebaseCallback callback, RepoView view)
  {
    super(view);
    this.callback = callback;
  }
  
  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    FileNode node = context.getFileNode();
    if (node == null) {
      return false;
    }
    return node.getKind() == NodeKind.SUPPORTED;
  }
  
  @Override
  public void perform(@NotNull ActionContext context)
  {
    FileNode node = Assertions.notNull(context.getFileNode());
    DialogParent parent = this.view.getParent();
    // validateTask is skipped when validateFile already fails.
    if (!validateFile(node, RebaseTexts.getRebaseName(), parent) || !validateTask(node, RebaseTexts.getRebaseName(), parent))
      return;
    RebaseStartOperation rebaseStartOperation = new RebaseStartOperation(node, this.view, this.callback);
    rebaseStartOperation.run();
  }
}
