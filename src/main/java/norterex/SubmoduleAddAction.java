/*
 * Registers an existing repository at a gitlink path of the parent repository as a submodule.
 * addSubmodule first checks that the resolved path is canonical and holds a Git directory. It then
 * opens a client environment for that path and branches: SVN-backed repositories go to
 * configureSvnSubmodule, and all others go to registerSubmodule. registerSubmodule builds
 * candidate URLs with buildUrlCandidates and, when callbacks exist, lets the user pick one through
 * SubmoduleUrlDialog.
 */
package norterex;

import com.miratra.common.io.PathUtils;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SubmoduleAddAction extends RepoPathOperation {
  private final DialogParent callbacks;

  // Candidate URLs: the one derived with the parent's location first, if any, then the given one.
  public static List buildUrlCandidates(String resolvedLoc, String location) {
    if(location == null) {
      return Collections.singletonList(resolvedLoc);
    } else {
      RemoteUri relative = RemoteUri.parse(location);
      RemoteUri root = RemoteUri.parse(resolvedLoc);
      // When resolveRelative yields null, the list holds resolvedLoc alone; otherwise it holds the
      // resolved string followed by resolvedLoc, so the result always has one or two entries.
      String resolved = RemoteUri.resolveRelative(relative, root);
      return resolved == null?Collections.singletonList(resolvedLoc):Arrays.asList(new String[]{resolved, resolvedLoc});
    }
  }

  /**
   * Returns false without changing anything when the path is not usable as a repository. Returns
   * true once the submodule was handled, including when the user cancels URL selection inside
   * registerSubmodule.
   */
  public static boolean addSubmodule(RepoPath path, RepositoryClientEnvironment parentRepo, Output output, PathRefreshListener listener, DialogParent callbacks) throws OperationFailedException {
    Path location = parentRepo.getRepository().resolveGitlink(path);

    try {
      // toRealPath resolves symbolic links and fails for a path that does not exist, so a
      // symlinked or missing location is turned down here instead of being registered.
      if(!location.toRealPath().equals(location)) {
        return false;
      }
    } catch (IOException e) {
      return false;
    }

    if(!LocalGitRepository.hasGitDirectory(location, parentRepo.getRepositoryHandle().getFileSystem())) {
      return false;
    }
    // The submodule's client environment is closed when this block ends, after either registration
    // or SVN configuration.
    try (RepositoryClientEnvironment client = parentRepo.getEnvironmentFactory().createClientEnvironment(new ClientConfig(location))) {
      if (client.hasSvnRepository()) {
        configureSvnSubmodule(path, parentRepo, output, listener, parentRepo.getSubmoduleOps());
      } else {
        registerSubmodule(path, parentRepo, client, output, listener, callbacks);
      }
    }
    // Root is refreshed for submodule changes only after either branch has returned normally; an
    // exception skips it.
    listener.refreshPath(RepoPath.ROOT, ChangeKind.SUBMODULES, true);
    return true;
  }

  public SubmoduleAddAction(DataSource repo, DialogParent callbacks) {
    super(repo);
    this.callbacks = callbacks;
  }

  @Override
  protected void execute(RepoPath repoPath, RepositoryClientEnvironment client, Output output, PathRefreshListener listener, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
    // The boolean result is discarded, so an unusable path ends the operation without a message.
    addSubmodule(repoPath, client, output, listener, this.callbacks);
  }

  private static void registerSubmodule(RepoPath repoPath, RepositoryClientEnvironment parent, RepositoryClientEnvironment submoduleClient, Output output, PathRefreshListener listener, DialogParent callbacks) throws OperationFailedException {
    // A repository without a resolvable HEAD has no commit to record in the parent, so it is
    // refused.
    if(submoduleClient.getRepositoryHandle().resolveHead() == null) {
      throw new OperationFailedException("Can't add empty submodule.", "The submodule requires to have at least one commit so it can be registered in the parent repository.");
    } else {
      RepositoryConfig gitlink = RepositoryConfig.loadFromRepository(parent.getRepositoryHandle(), parent.getConnection());
      Path submoduleRoot = parent.getRepository().resolveGitlink(repoPath);
      RepositoryConfig submoduleConfig = RepositoryConfig.loadFromRepository(submoduleClient.getRepositoryHandle(), submoduleClient.getConnection());
      ExcludedRef parentOrigin = gitlink.getOriginRemote();
      ExcludedRef submoduleOrigin = submoduleConfig.getOriginRemote();
      List urlCandidates;
      RemoteUri defaultUrl;
      // With a submodule origin, its URL becomes the default. If the parent also has an origin,
      // buildUrlCandidates receives the submodule URL as resolvedLoc and the parent URL as
      // location, giving one or two candidates. Without a submodule origin, the sole candidate is
      // the folder name of the submodule root, and the default is that folder's path as a URL.
      if(submoduleOrigin != null) {
        RemoteUri submoduleUrl = submoduleOrigin.getUrl();
        if(parentOrigin != null) {
          urlCandidates = buildUrlCandidates(submoduleUrl.toDisplayString(false), parentOrigin.getUrl().toDisplayString(false));
        } else {
          urlCandidates = Collections.singletonList(submoduleUrl.toDisplayString(false));
        }

        defaultUrl = submoduleUrl;
      } else {
        urlCandidates = Collections.singletonList(PathUtils.toName(submoduleRoot));
        defaultUrl = RemoteUri.fromPath(submoduleRoot);
      }

      RemoteUri registeredUrl;
      // With callbacks, the user chooses the URL. A null dialog means the choice was cancelled,
      // and the method returns without registering or refreshing.
      if(callbacks != null) {
        SubmoduleUrlDialog dialog = (SubmoduleUrlDialog)(new SubmoduleUrlDialogFactory(urlCandidates, callbacks)).runDialog();
        if(dialog == null) {
          return;
        }

        registeredUrl = RemoteUri.parse(dialog.getSelectedUrl());
      } else {
        // Without callbacks there is no one to ask, so only the submodule's own origin URL can be
        // used.
        if(submoduleOrigin == null) {
          throw new OperationFailedException("Can't determine submodule URL for '" + submoduleRoot + "'.");
        }

        registeredUrl = submoduleOrigin.getUrl();
      }

      parent.getGitCommands().registerSubmodule(repoPath, registeredUrl, defaultUrl, output.getMode());
      listener.refreshPath(repoPath, ChangeKind.ADDED, true);
    }
  }

  private static void configureSvnSubmodule(RepoPath repoPath, RepositoryClientEnvironment parent, Output output, PathRefreshListener listener, SubmoduleOps submoduleOps) throws OperationFailedException {
    SubmoduleScanner scanner = SubmoduleScanner.scan(SubmoduleContext.fromRepository(parent.getRepositoryHandle()), false, parent.getConnection());
    // A path already listed by the scan is reconfigured and refreshed as modified; otherwise it is
    // added under its own name and refreshed as added.
    if(scanner.getSubmodulePaths().contains(repoPath)) {
      LOG.info("Reconfiguring SVN submodule " + repoPath);
      submoduleOps.configure(repoPath, output.getMode());
      listener.refreshPath(repoPath, ChangeKind.MODIFIED, true);
    } else {
      LOG.info("Adding SVN submodule " + repoPath);
      submoduleOps.add(repoPath.getName(), repoPath, output.getMode());
      listener.refreshPath(repoPath, ChangeKind.ADDED, true);
    }

    // Either way the superproject's SVN modules file changed, so it is staged.
    parent.newAddCommand().stage(Collections.singletonList(scanner.getSuperprojectPath()), true, true, output.getMode(), ProgressDisplay.DEFAULT);
    listener.refreshPath(RepoPath.ROOT, ChangeKind.FETCHED, true);
  }
}
