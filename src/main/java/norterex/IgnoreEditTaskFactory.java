/*
 * Background job that scans a repository's ignore rules and builds a tree of IgnoreNode objects,
 * one per ignore directory that has an ignore file. It then returns a UI callback that either
 * reports that no files were found or opens IgnoreEditDialog on the tree. collectIgnoreFiles
 * shares a directory-to-node map and a ResultHolder that receives the top node. When a start path
 * is given, each node records the first rule matching that path or one of its ancestors.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IgnoreEditTaskFactory implements ExecuteCallback {
  final FileNode repository;
  private final RepoPath startRef;
  private final boolean includeChildren;
  final ViewProvider settings;
  final ConfigTarget cache;
  final BackgroundContext taskRunner;

  public IgnoreEditTaskFactory(@NotNull FileNode repository, @Nullable RepoPath startRef, boolean includeChildren, ViewProvider settings, ConfigTarget cache, BackgroundContext taskRunner) {
    this.repository = repository;
    this.startRef = startRef;
    this.includeChildren = includeChildren;
    this.settings = settings;
    this.cache = cache;
    this.taskRunner = taskRunner;
  }

  @Override
  public Result run(@NotNull Object clientEnvironmentFactory, @NotNull ProgressDisplay executionContext, @NotNull ProgressMonitor pm, @NotNull DialogParent dp) throws OperationFailedException {
    return createTask((ClientEnvironmentFactory)clientEnvironmentFactory, executionContext, pm, dp);
  }

  public Result createTask(@NotNull ClientEnvironmentFactory cef, @NotNull ProgressDisplay executionContext, @NotNull ProgressMonitor pm, @NotNull DialogParent dp) throws OperationFailedException {
    ResultHolder rn = new ResultHolder();
    // The client environment is closed before the callbacks are returned, so they use only
    // rootNode and the factory's fields.
    try (final RepositoryClientEnvironment env = cef.createClientEnvironment(repository)) {
      LocalGitRepository repo = env.getRepositoryHandle();

      if (!repo.isValid()) {
        throw new OperationFailedException("Repository is not valid.");
      }

      PathSpec spec = PathSpec.of(RepoPath.ROOT, ScanMode.DIRECTORIES);
      ConfigOptions cf = new ConfigOptions(true, false);
      ScanListener al = new ScanListener(repo, env.getGitExecutableHolder(), cf);
      ScanResult result = ScanResult.scan(spec, al);

      final Map unlinkedNodes = new HashMap();
      result.run(result.getRootNode(), StatusListener.NO_OP);

      IgnoreCache cache = result.getIgnoreCache();
      try {
        IgnoreDirectory root = IgnoreDirectory.of(cache.getRules(RepoPath.ROOT));
        if (root != null) {
          collectIgnoreFiles(root, unlinkedNodes, rn);
        }

        // Directories already reached from the root walk are returned from the map here instead of
        // being rebuilt.
        for (Iterator iterator = cache.keys().iterator(); iterator.hasNext(); ) {
          RepoPath rp = (RepoPath)iterator.next();
          IgnoreDirectory directory = IgnoreDirectory.of(cache.getRules(rp));
          collectIgnoreFiles(directory, unlinkedNodes, rn);
        }
      } catch (IOException e) {
        // IO failures while matching come back as OperationFailedException so they follow the task's error
        // path.
        throw new OperationFailedException(e);
      }
    }

    // A null root means no directory with an ignore file produced a node.
    final IgnoreNode rootNode = (IgnoreNode)rn.get();
    if (rootNode == null) {
      return f -> Dialogs.show(
        "sgIgnoreEditNoFilesFound",
        Icons.get(),
        "No ignore files found.",
        "There seems to be no Git ignore file for your repository.",
        false,
        f
      );
    } else {
      // The callback runs later with dialog parent f, while reveal failures are reported under dp,
      // which was captured from createTask.
      return f -> {
        RevealErrorReporter errorReporter = new RevealErrorReporter(this, dp);
        IgnoreEditDialog dialog = new IgnoreEditDialog(rootNode, startRef, errorReporter, settings.getUiSettings().getUiContext(), f);
        dialog.addOpenTask(new IgnoreEditOpenTask(this, dialog));
      };
    }
  }

  @Nullable
  private IgnoreNode collectIgnoreFiles(@NotNull IgnoreDirectory dir, @NotNull Map map, @NotNull ResultHolder rn) {
    IgnoreDirectory parent = dir.getParent();
    // A directory without an ignore file gets no node, and the check asserts that this happens
    // only at the top of the parent chain.
    if (dir.getIgnoreFile() == null) {
      Assertions.check(parent == null);
      return null;
    }

    // Memoised per directory, so a parent reached from several children is built once and they all
    // attach to the same node.
    IgnoreNode node = (IgnoreNode)map.get(dir);
    if (node != null) {
      return node;
    }

    IgnoreMatch ignoreMatch = null;
    IgnorePattern rule = null;

    if (startRef != null) {
      List<RepoPath> list1 = PathFormatter.ancestors(startRef);

      for (Iterator iterator = list1.iterator(); iterator.hasNext(); ) {
        RepoPath path = (RepoPath)iterator.next();
        ResultHolder ruleHolder = new ResultHolder();
        // startRef itself is matched as a directory only when includeChildren is set; any other
        // path from the ancestor list is always matched as a directory. The loop keeps the first
        // hit and its rule.
        boolean forDirectory = !path.equals(startRef) || includeChildren;
        ignoreMatch = dir.match(path, forDirectory, ruleHolder);

        if (ignoreMatch != null) {
          rule = (IgnorePattern)ruleHolder.get();
          break;
        }
      }
    }

    node = new IgnoreNode(dir, ignoreMatch, rule);
    map.put(dir, node);

    if (parent == null) {
      rn.set(node);
      return node;
    } else {
      IgnoreNode parentNode = collectIgnoreFiles(parent, map, rn);
      // A null parent node means the parent has no ignore file, so this node becomes the root
      // instead.
      if (parentNode == null) {
        rn.set(node);
      } else {
        parentNode.addChild(node);
      }
      return node;
    }
  }
}
