package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Copies the names of the selected files, i.e. the last segments of their paths.
 */
class NamedCopyRelativePathAction extends CopyRelativePathAction {

  NamedCopyRelativePathAction(ToolbarBase toolbar, Display display) {
    super(toolbar, display);
  }

  @Override
  protected String formatPath(DataSource ds) {
    return ds.getName();
  }
}
