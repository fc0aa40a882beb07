/*
 * Menu action that passes the selected ignore file's path to the dialog's revealer, which shows
 * the file.
 */
package norterex;

import java.nio.file.Path;

class RevealFileAction extends PathActionBase {
  final IgnoreEditDialog dialog;

  RevealFileAction(IgnoreEditDialog dialog, String text, TreeSelection selection) {
    super(text, selection);
    this.dialog = dialog;
  }

  @Override
  protected void handlePath(Path path) {
    dialog.revealer.reveal(path);
  }
}
