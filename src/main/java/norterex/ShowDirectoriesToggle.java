/*
 * A checkable action that flips the shared show-directories setting. refresh copies the setting
 * into the checked state at construction and whenever the notifier fires, so changes made
 * elsewhere stay shown; execute toggles the setting and refreshes at once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ShowDirectoriesToggle extends ActionBase {

  private final Labels settings;

  public ShowDirectoriesToggle(@NotNull Labels settings, ChangeNotifier notifier) {
    super();
    this.settings = settings;

    setText("Show Directories");
    setToolTip("If selected, the directories will be shown.");
    setIcon(Icons.showDirectories());
    setCheckable(true);

    refresh();
    notifier.addListener(changed -> refresh());
  }

  @Override
  protected boolean isDisabled() {
    return false;
  }

  @Override
  protected void execute() {
    final boolean newValue = !settings.isShowDirectories();
    settings.setShowDirectories(newValue);
    refresh();
  }

  protected void refresh() {
    setSelected(settings.isShowDirectories());
  }
}
