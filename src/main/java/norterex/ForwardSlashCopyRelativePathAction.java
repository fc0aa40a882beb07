package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Uses DataSource.toRelativeString unchanged, without backslash conversion.
 */
class ForwardSlashCopyRelativePathAction extends CopyRelativePathAction {

  ForwardSlashCopyRelativePathAction(ToolbarBase toolbar, Display display) {
    super(toolbar, display);
  }

  @Override
  protected String formatPath(DataSource ds) {
    return DataSource.toRelativeString(ds);
  }
}
