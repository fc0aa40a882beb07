/*
 * Entry handler that ignores file events and setRecursive, and returns any delta unchanged. Only
 * the two directory hooks can be overridden.
 */
package norterex;

public abstract class NoOpHandler extends EntryHandler {
  @Override
  public final void onFileAdded(TreeEntry model, String entryPath) {
  }

  @Override
  public final void onFileUpdated(TreeEntry model, String path) {
  }

  @Override
  public final void onFileDeleted(TreeEntry model, String entryPath) {
  }

  @Override
  public final void setRecursive(boolean recursive) {
  }

  @Override
  public void onDirectoryVisited(TreeEntry model, String entryPath) {
  }

  @Override
  public final Delta passThrough(TreeEntry model, String path, Delta delta) {
    return delta;
  }

  @Override
  public void onDirectoryEntered(TreeEntry model, String dirPath, boolean isParentSymlink) {
  }
}
