package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Copies the absolute paths of the files (Copy Path).
 */
class ForwardSlashCopyRelativePathAction extends CopyRelativePathAction {

  ForwardSlashCopyRelativePathAction(ToolbarBase toolbar, Display display) {
    super(toolbar, display);
  }

  @Override
  protected String formatPath(DataSource ds) {
    return DataSource.toPath(ds).toString();
  }
}
