/*
 * Repository action that opens the ignore file editor for the context's file node. It works out an
 * optional path to highlight from the current selection and runs an IgnoreEditTaskFactory on the
 * file tree. It is enabled whenever the context has a file node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class IgnoreEditorFactory extends AbstractRepoAction {
  private final ViewProvider settings;
  private final ConfigTarget cache;

  public IgnoreEditorFactory(ViewProvider settings, ConfigTarget cache, RepoView repoView) {
    super(repoView);
    this.settings = settings;
    this.cache = cache;
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context) {
    return context.getFileNode() != null;
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    final FileNode repository = context.getFileNode();
    final DataSource source = context.getSelection().getDataSource();
    final ActionSelection rps = context.getSelectionTarget().getSelection();

    final boolean ignoredPathDirsOnly;
    final RepoPath ignoredPath;

    // A selected data source gives a path that is matched as a file. A selected tree gives a path
    // that is matched as a directory, except the repository root, which means no highlight.
    if (source != null) {
      ignoredPathDirsOnly = false;
      ignoredPath = source.getPath();
    } else if (rps != null) {
      ignoredPathDirsOnly = true;
      RepoPath path = rps.getTree().getPath();
      if (!path.isRoot()) {
        ignoredPath = path;
      } else {
        ignoredPath = null;
      }
    } else {
      ignoredPathDirsOnly = true;
      ignoredPath = null;
    }

    repoView.getFileTree().runTask(new IgnoreEditTaskFactory(repository, ignoredPath, ignoredPathDirsOnly, settings, cache, repoView.getRepository()));
  }

  @Override
  public boolean isVisible(@NotNull ActionContext context) {
    // With a tree selection the action is visible unless that selection is the root; without one,
    // it is visible only when the context selection is empty.
    final ActionSelection rps = context.getSelectionTarget().getSelection();
    if (rps != null) {
      return !rps.getPath().isRoot();
    }
    return context.getSelection().isEmpty();
  }
}
