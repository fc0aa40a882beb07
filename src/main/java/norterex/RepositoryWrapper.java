/*
 * Opens a Git repository for a directory, wraps it as a GitSvnRepository, and creates operation
 * objects that share that repository and one set of rewrite hooks. The hooks are chosen once when
 * opening: RepoDelegate over AccessChecker.DEFAULT when no SvnFileOperations are given,
 * SvnRepoOperations otherwise. createRepository decides between bare and work-tree layout,
 * attaches alternate and shared object directories, and builds the FileRepository.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryWrapper implements Transport
{
  private final GitSvnRepository repo;
  private final GitSvnRewriteHooks repoOps;
  private final SvnAuthCallback authCallback;
  private List alternates;
  private boolean active;

  public static RepositoryWrapper open(@NotNull final File workTree, @Nullable final SvnAuthCallback authCallback, @Nullable final SvnFileOperations fileOperations)
  {
    return openWithAlternates(workTree, authCallback, fileOperations, Collections.emptyList());
  }

  public static RepositoryWrapper openWithAlternates(@NotNull final File workTree, @Nullable final SvnAuthCallback authCallback, @Nullable final SvnFileOperations fileOperations, final List alternates)
  {
    final GitSvnRewriteHooks ops = fileOperations == null ? new RepoDelegate(AccessChecker.DEFAULT) : new SvnRepoOperations(fileOperations);
    return new RepositoryWrapper(workTree, authCallback, ops, alternates);
  }

  private RepositoryWrapper(@NotNull final GitSvnRepository repo, @Nullable final SvnAuthCallback authCallback, @NotNull final GitSvnRewriteHooks repoOps, final List alternates)
  {

    this.authCallback = authCallback;
    this.repoOps = repoOps;
    this.alternates = alternates;
    this.repo = repo;
    this.active = false;
  }
  private RepositoryWrapper(@NotNull final File workTree, @Nullable final SvnAuthCallback authCallback, @NotNull final GitSvnRewriteHooks repoOps, final List alternates) {
    // The repository is built before delegating, and no command runner is passed, so the wrapped
    // repository gets a null runner.
    this(createRepository(workTree, authCallback, repoOps, alternates, null), authCallback, repoOps, alternates);
  }

  @Override
  public RemotePush createPush(final Branch branch) {
    // Same as newBaseOperation, plus the branch to push.
    final RemotePush operation = this.newBaseOperation();
    operation.setBranch(branch);
    return operation;
  }

  /**
   * Besides storing the flag, toggles spooling on the shared repository used by every operation
   * this wrapper creates.
   */
  public void setActive(final boolean active) {
    this.active = active;
    this.repo.setSpoolEnabled(active);
  }

  public GitSvnRepository getRepository() {
    return this.repo;
  }

  public RemotePush newBaseOperation() {
    return new RemotePush(this.repo, this.repoOps);
  }

  public BranchDeleteOperation newLogOperation(final Branch branch) {
    return new BranchDeleteOperation(this.repo, branch);
  }

  public TreeOperation newTreeOperation(final RepositoryUrl url, final SvnBranchLayout branchLayout, final RemoteName remoteName, final EolSettings eolSettings) {
    return new TreeOperation(this.repo, url, branchLayout, remoteName, eolSettings);
  }

  public SvnFetcher newStashOperation(final RemoteName remoteName) {
    return new SvnFetcher(this.repo, remoteName, this.repoOps);
  }

  public RefOperation newRefOperation() {
    return new RefOperation(this.repo, this.repoOps);
  }

  public SvnSubmoduleInit newCheckoutOperation(@Nullable EolSettings eolSettings, @NotNull final SvnSubmoduleUrlMapper submoduleUrlMapper) {
    // EOL settings fall back from the argument to the repository metadata and then to
    // EolSettings.DEFAULT, so the operation never receives null.
    if (eolSettings == null)
    {
      eolSettings = this.repo.getMetadata().getEolSettings();
    }
    return new SvnSubmoduleInit(this.repo, eolSettings == null ? EolSettings.DEFAULT : eolSettings, submoduleUrlMapper);
  }

  public void refresh()
  {
    // Only closes the shared repository; the wrapper keeps the same GitSvnRepository object
    // afterwards.
    this.repo.close();
  }

  public StatusOperation newStatusOperation(@NotNull final SvnSubmoduleUrlMapper urlMapper, final boolean checkCleanness, final boolean ignoreUntracked) {
    return new StatusOperation(this.repo, this.repoOps, urlMapper, checkCleanness, ignoreUntracked);
  }

  public ConfigOperation newConfigOperation()
  {
    return new ConfigOperation(this.repo);
  }

  public RemoteOperation newRemoteOperation()
  {
    return new RemoteOperation(this.repo);
  }

  @NotNull
  public HistoryWalk newHistoryWalk(final BranchBinding binding, final long n, final RemoteName exclude, final boolean skip, final boolean commit, final boolean flush)
  {
    return new HistoryWalk(this.repo, exclude, binding, n, skip, commit, flush, this.repoOps);
  }

  @NotNull
  public HistoryWalk newWalk(final boolean arg, final boolean n, final boolean skip) {
    return new HistoryWalk(this.repo, arg, n, skip, this.repoOps);
  }

  @NotNull
  public HistoryWalk newReadOnlyWalk() {
    return this.newWalk(false, false, true);
  }

  @NotNull
  public HistoryWalk newFullWalk()
  {
    return this.newWalk(true, true, false);
  }

  @SneakyThrows
  private static GitSvnRepository createRepository(final File workTree, final SvnAuthCallback authCallback, final GitSvnRewriteHooks repoOps, final List alternates, @Nullable final GitCommandRunner commandRunner) {
    // Bareness is decided first so the builder is set either as bare with the directory as git
    // dir, or with the directory as work tree.
    final boolean noWorkingDirectory = isBare(workTree);
    try {
      final BaseRepositoryBuilder repositoryBuilder = new BaseRepositoryBuilder();
      if (noWorkingDirectory) {
        repositoryBuilder.setBare();
        repositoryBuilder.setGitDir(workTree);
      }
      else {
        repositoryBuilder.setWorkTree(workTree);
      }
      // The file system comes from the hooks, so it follows the choice made in openWithAlternates.
      repositoryBuilder.setFS(repoOps.getFileSystem());
      // The list is cast to List<File>, so each element must be a File; open passes an empty list.
      repositoryBuilder.addAlternateObjectDirectories((List<File>)alternates);
      GitUtil.addSharedObjectDirs(repositoryBuilder);
      repositoryBuilder.setup();
      final FileRepository repository = new FileRepository(repositoryBuilder);
      // A null commandRunner gives a null runner; otherwise the runner gets the alternates as a
      // File array, or is used unchanged when alternates is null.
      final GitCommandRunner runner = (commandRunner == null) ? null : ((alternates == null) ? commandRunner : commandRunner.withAlternates((File[])alternates.toArray(new File[alternates.size()])));
      return GitSvnRepository.wrapRepository(repository, workTree, authCallback, repoOps, true, false, runner);
    }
    catch (IOException ex) {
      // An IOException from setup or repository creation is wrapped as CommitWalkException and
      // thrown undeclared via @SneakyThrows.
      throw CommitWalkException.wrap(ex);
    }
  }

  /**
   * The directory counts as bare only when the work-tree legacy layout check fails and the
   * bare-repository legacy layout check passes; failing both means not bare.
   */
  private static boolean isBare(final File arg) {
    final RepositoryPaths paths = RepositoryPaths.forWorkTree(arg);
    boolean noWorkingDirectory = !paths.isLegacyLayout();
    if (noWorkingDirectory) {
      noWorkingDirectory = RepositoryPaths.forBareRepo(arg).isLegacyLayout();
    }
    return noWorkingDirectory;
  }
}
