package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checkable action for showing files from subdirectories, shaped by the show-directories setting.
 */
final class SubdirectoryFilesToggle extends ActionBase {

  private final Labels settings;

  public SubdirectoryFilesToggle(@NotNull Labels settings, ChangeNotifier notifier) {
    super();
    this.settings = settings;

    setText("Files from Subdirectories");
    setToolTip("If selected, files from subdirectories are shown.");
    setIcon(Icons.subdirectoryFiles());
    setCheckable(true);

    refresh();
    notifier.addListener(changed -> refresh());
  }

  @Override
  protected boolean isChecked() {
    // Checked state matches the displayed selection: always checked without directories,
    // otherwise taken from the subdirectory-files setting.
    return !settings.isShowDirectories() || settings.isShowSubdirectoryFiles();
  }

  @Override
  protected boolean isDisabled() {
    return false;
  }

  @Override
  protected void execute() {
    final boolean newValue = !settings.isShowSubdirectoryFiles();
    settings.setShowSubdirectoryFiles(newValue);
    refresh();
  }

  protected void refresh() {
    notifyChanged();
    // Without directories, files from subdirectories are always shown
    if (settings.isShowDirectories()) {
      setSelected(settings.isShowSubdirectoryFiles());
    } else {
      // Shown as selected whatever the stored value is; the stored value is kept for when
      // directories are shown again.
      setSelected(true);
    }
  }
}
