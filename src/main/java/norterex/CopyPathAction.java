/*
 * Menu action that copies the selected ignore file's path to the clipboard of the content
 * composite's display, in the platform's native string form.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;

class CopyPathAction extends PathActionBase {
  final Composite parentComposite;
  final IgnoreEditDialog dialog;

  CopyPathAction(IgnoreEditDialog dialog, String text, TreeSelection selection, Composite parentComposite) {
    super(text, selection);
    this.dialog = dialog;
    this.parentComposite = parentComposite;
  }

  @Override
  protected void handlePath(Path path) {
    Composites.copyToClipboard(com.miratra.common.io.PathUtils.toNativeString(path), parentComposite.getDisplay());
  }
}
