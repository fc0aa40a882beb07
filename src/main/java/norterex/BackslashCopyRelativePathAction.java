package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Copies the relative paths with backslashes when copyRelativePath.useBackslash is set, else with
 * forward slashes.
 */
class BackslashCopyRelativePathAction extends CopyRelativePathAction {

  BackslashCopyRelativePathAction(ToolbarBase toolbar, Display display) {
    super(toolbar, display);
  }

  @Override
  protected String formatPath(DataSource ds) {
    final String path = DataSource.toRelativeString(ds);
    return useBackslashProp.getValue() ? path.replace('/', '\\') : path;
  }
}
