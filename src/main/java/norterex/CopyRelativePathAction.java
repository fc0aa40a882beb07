/*
 * Base for the copy-path actions. Subclasses supply formatPath, and this class gathers the data
 * sources of the toolbar input, formats each one and copies the sorted, newline-joined result to
 * the clipboard. Input arrives through performOn as a ToolbarBase. isEnabled looks at the same
 * sources the copy step reads: the graph node, the refs in the state and the model's views. The
 * static factories hand out the three variants.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class CopyRelativePathAction extends ModelWrapper {

  static final BooleanProperty useBackslashProp = new @QPropDescB(key = "copyRelativePath.useBackslash", def = false, needsRestart = false, desc = "If set to `true`, the 'Copy Relative Path' command will use backslashs ('\\') instead of forward-slashes ('/').")CopyRelativePathBackslashProp();
  private final Display display;

  public static ActionBase createRelativePathAction(ToolbarBase toolbar, Display display) {
    return new ForwardSlashCopyRelativePathAction(toolbar, display);
  }

  public static ActionBase createBackslashRelativePathAction(ToolbarBase toolbar, Display display) {
    return new BackslashCopyRelativePathAction(toolbar, display);
  }

  public static ActionBase createNamedRelativePathAction(ToolbarBase toolbar, Display display) {
    return new NamedCopyRelativePathAction(toolbar, display);
  }

  CopyRelativePathAction(
      @NotNull ToolbarBase toolbar,
      Display display) {
    super(toolbar);
    this.display = display;
    initialize();
  }

  protected final boolean isEnabled(@NotNull ToolbarBase input) {
    // A head node always enables the action. Otherwise there must be at least one ref or one view
    // to copy.
    if (input.getGraphNode().isHead()) {
      return true;
    }
    RefSummary refSummary = input.getState();
    ViewModel model = input.getModel();
    return refSummary.getRefCount() > 0 || model.getViews().size() > 0;
  }

  protected abstract String formatPath(DataSource dataSource);

  @Override
  protected boolean allowsUnfiltered() {
    return true;
  }

  protected final void copyRelativePaths(@NotNull ToolbarBase input) {
    ViewModel model = input.getModel();
    GraphNodeView graphNode = input.getGraphNode();
    RefSummary refSummary = input.getState();

    // A set drops duplicate formatted strings, so two sources that format the same way are copied
    // once.
    Set paths = new HashSet();

    Collection links = graphNode.getLinks();
    // Links of the graph node take precedence: when there is any link, the refs and views are not
    // read at all.
    if (links.size() > 0) {
      for (TimeSpanSource link : (Collection<TimeSpanSource>) links) {
        paths.add(formatPath(link.getDataSource()));
      }
    } else {
      for (StoredRepository repository : (Set<StoredRepository>) refSummary.getRefs()) {
        // Each stored repository is turned into a data source at its root before formatting.
        paths.add(formatPath(DataSourceImpl.create(repository.getPath(),
            RepoPath.ROOT)));
      }

      for (RepositoryEntryView view : model.getViews()) {
        paths.add(formatPath(view.getDataSource()));
      }
    }
    // Sorting gives a stable order. Lines are joined with '\n' and no trailing newline, e.g. the
    // set {"b", "a"} copies as "a\nb". An empty set copies an empty string.
    List sortedPaths = CollectionUtils.toSortedList(paths);
    StringBuilder sb = new StringBuilder();
    for (String path : (List<String>) sortedPaths) {
      if (sb.length() > 0) {
        sb.append('\n');
      }
      sb.append(path);
    }
    Composites.copyToClipboard(sb.toString(), display);
  }

  @Override
  protected void performOn(@NotNull Object input) {
    copyRelativePaths((ToolbarBase) input);
  }
}
