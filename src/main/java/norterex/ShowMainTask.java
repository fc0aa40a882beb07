/*
 * Opens the main repository view for the selection's root path through the file loader, passing
 * the focusMain flag through unchanged.
 */
package norterex;

final class ShowMainTask extends ActionBase {

  private final ViewState selection;
  private final FileLoader navigator;
  private final boolean focusMain;


  public ShowMainTask(ViewState state, FileLoader parent, boolean focusMain) {
    this.selection = state;
    this.navigator = parent;
    this.focusMain = focusMain;
  }

  @Override
  protected void execute() {
    navigator.loadFile(selection.getRoot().getPath(), RepositoryViewKind.main, focusMain);
  }
}
