/*
 * A repository action and context menu that saves a stash for the file node in the current
 * context, after the inherited precondition check passes. When it is built with both a selection
 * and a stash-selection action, it serves as its own submenu. That submenu offers three choices:
 * the given selection action, a nested instance that stashes everything, and a fresh
 * selection-based stash action. The nested instance gets null for both values, so it has no
 * submenu of its own.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QuickStashMenu extends AbstractRepoAction implements ContextMenuBuilder {

  private final StashListAction stashSelectionAction;
  private final StashSettings stashSettings;
  private final ActionContext selection;

  public QuickStashMenu(@Nullable StashListAction stashSelectionAction, StashSettings stashSettings, RepoView view, @Nullable ActionContext selection) {
    super(view);

    this.stashSelectionAction = stashSelectionAction;
    this.stashSettings = stashSettings;
    this.selection = selection;
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context) {
    // Enabled only when the context has a file node, which is what lets perform assert it is
    // non-null.
    return context.getFileNode() != null;
  }
  
  @Override
  public void perform(@NotNull ActionContext context) {
    FileNode fileNode = Assertions.notNull(context.getFileNode());
    
    DialogParent owner = view.getRepositoryPaths();
    
    // When the precondition check fails, nothing is stashed and the method returns quietly.
    if (!checkPreconditions(fileNode, StashTexts.getSaveStashName(), owner))
      return;

    StashOperations.saveStash(fileNode, stashSettings, view.getStatus(), view.getFileTree(), owner);
  }
  
  @Override
  @Nullable
  public ContextMenuBuilder getSubMenu() {
    // Both values must be present, because fillMenu adds nothing without them and an empty submenu
    // would be offered otherwise.
    if (selection != null && stashSelectionAction != null) {
      return this;
    } else {
      return null;
    }
  }
  
  @Override
  public void fillMenu(@NotNull ActionMenuBuilder builder) {
    if (selection != null && stashSelectionAction != null) {

      builder.addItem(createMenuItem(stashSelectionAction, selection, "Stash Selection"));
      builder.refreshEmptyState();
      // Built with null selection and null action, so getSubMenu on this item returns null and the
      // menu does not nest again.
      builder.addItem(createMenuItem(new QuickStashMenu(null, stashSettings, view, null), selection, "Quick Stash All"));
      builder.addItem(createMenuItem(new StashListAction(view), selection, "Quick Stash Selection"));
    }
  }
}
