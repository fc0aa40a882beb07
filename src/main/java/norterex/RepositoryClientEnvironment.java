/*
 * Wraps one repository for client code. The constructor takes a handle from the configured pool,
 * with a priority only when the pool supports one. The instance then serves as Git command
 * executor, SVN repository holder, and factory for the command, reader and SVN objects bound to
 * the repository. Commands run through execute on the configured executable. The SVN repository is
 * opened on first request and cached; close closes it and deregisters the handle. Many factories
 * check the handle's validity before building their object.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.GitCommandExecutor;
import com.miratra.q.io.FileSystemAccess;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryClientEnvironment implements GitCommandExecutor, Closeable, SvnRepositoryHolder {
  private static final JdkLogger log = LoggerFactory.getLogger("norterex.repository");

  /**
   * Static probe that needs no environment. It returns true only when the repository has a common
   * dir, is recognized as SVN-backed, and its SVN repository, opened from the admin dir with the
   * default auth callback and the given credentials, has remotes. A CommitWalkException thrown
   * anywhere inside yields false instead of propagating, and the temporary SVN repository is
   * closed by the finally block once opened.
   */
  public static boolean isSvnWorkingCopy(@NotNull final LocalGitRepository repo, @NotNull final GitCredentials credentials) {
    try {
      if (!repo.hasCommonDir()) {
        return false;
      }

      if (!LocalGitRepository.isSvnRepo(repo)) {
        return false;
      }

      final GitSvnRepository svnRepository = GitSvnRepository.open(repo.getAdminDir().toFile(), SvnAuthCallback.DEFAULT, new CredentialsAdapter(credentials));
      try {
        return svnRepository.hasRemotes();
      } finally {
        svnRepository.close();
      }
    } catch (final CommitWalkException hu) {
      return false;
    }
  }

  private final RootedRepository repository;
  /**
   * Read only by createWorkingTreeAccess, which passes it on to ScanListener.
   */
  private final ConfigOptions connection;
  /**
   * Credentials built from the config in the constructor; getConnection returns this field, and
   * the fetch, cherry-pick, push and submodule commands receive it.
   */
  private final GitCredentials cache;
  @NotNull
  private final CgGitExecutable gitExecutable;
  private final FileSystemAccess fileSystem;
  /**
   * Taken from the pool once in the constructor and never replaced; execute releases it after each
   * command, and close deregisters it.
   */
  private final LocalGitRepository repositoryHandle;

  private final SvnAuthCallback svnOptions;

  private final ClientEnvironmentConfig config;

  private final ClientEnvironmentFactory environmentFactory;

  /**
   * Null until getSvnRepository first succeeds; close closes it when set.
   */
  private GitSvnRepository svnRepositoryCache;

  /**
   * Set by close and only reported by isClosed; no other method reads it.
   */
  private boolean closed;

  public RepositoryClientEnvironment(
    @NotNull final RootedRepository repository, 
    @NotNull final ClientEnvironmentConfig config,
    @NotNull final ClientEnvironmentFactory environmentFactory,
    @NotNull final ConfigOptions connection,
    final int priority
  ) {
    this.config = config;
    this.environmentFactory = environmentFactory;
    this.repository = repository;
    this.connection = connection;
    this.cache = new ConfigCredentials(config);
    svnOptions = config.getSvnOptions();
    gitExecutable = config.getGitExecutable();
    fileSystem = config.getFileSystem();
    DirectoryProvider pool = config.getPool();
    
    // A nonzero priority reaches the pool only when the pool is a PriorityDirectoryProvider;
    // otherwise it falls back to 0 with a warning. Example: priority 3 with a plain
    // DirectoryProvider logs the warning, and the handle comes from getRepository(path).
    int priority2 = priority;
    if (priority2 != 0 && !(pool instanceof PriorityDirectoryProvider)) {
      priority2 = 0;
      log.warn("Can't set priority for pool "+pool);
    }
    final Path path = repository.getPath();
    if (priority2 != 0) {
      repositoryHandle = ((PriorityDirectoryProvider)pool).getRepositoryWithPriority(path, priority2);
    } else {
      repositoryHandle = pool.getRepository(path);
    }
  }

  @NotNull
  @Override
  public GitSvnRepository getSvnRepository() throws OperationFailedException {
    // The first successful call opens the SVN repository and stores it; later calls return the
    // stored one without looking at the handle again. An invalid handle is opened from its
    // directory through GitSvnRepository.open, and a valid one through BareRepositoryOpener on its
    // Git repository. Both use the configured SVN callback and this environment's credentials.
    // When opening fails the field stays null, so the next call tries again.
    if (svnRepositoryCache == null) {
      try {
        if (!repositoryHandle.isValid()) {
          svnRepositoryCache  = GitSvnRepository.open(
              repositoryHandle.getDirectory().toFile(), svnOptions, new CredentialsAdapter(cache));
        } else {
          svnRepositoryCache = BareRepositoryOpener.open(
            repositoryHandle.getGitRepo(), svnOptions, new CredentialsAdapter(cache));
        }
      } catch (final CommitWalkException hu) {
        // Open failures are rethrown as OperationFailedException.
        throw ErrorTranslator.translate(hu);
      }
    }
    @NotNull final GitSvnRepository svnRepository=svnRepositoryCache;
    return svnRepository;
  }

  @NotNull
  public BackgroundContext getActions() {
    // The background context comes from the executable, not from this environment; newLogCommand
    // hands it on to the log command.
    final @NotNull BackgroundContext actions=gitExecutable.getContext();
    return actions;
  }

  @Override
  @Nullable
  public String getVersion() throws GitException, VersionException {
    return gitExecutable.getVersion();
  }

  @Override
  public int execute(
      @NotNull String command, 
      @NotNull Path workingDirectory, 
      @Nullable Consumer lineConsumer, 
      @NotNull OutputStream stdout, 
      @NotNull OutputStream stderr, 
      @NotNull InputStream stdin, 
      boolean option, 
      @Nullable String text, 
      @Nullable ProgressMonitor progress,
      @NotNull ErrorHandling eh,
      String... args) throws OperationFailedException {
    final int result;
    try {
      // All arguments pass unchanged to the configured executable, and its int result is returned
      // as is; this wrapper adds nothing besides the release.
      result =gitExecutable.execute(command, workingDirectory, lineConsumer, stdout, stderr, stdin, option, text, progress, eh, args);
    } finally {
      // The handle is released after every command, also when execute throws.
      repositoryHandle.release();
    }
    return result;
  }

  @Override
  public void close() {
    // The SVN repository, if one was ever opened, is closed before the handle is deregistered.
    if (svnRepositoryCache != null) {
      svnRepositoryCache.close();
    }
    repositoryHandle.deregister();
    closed = true;
  }

  public RootedRepository getRepository() {
    return repository;
  }

  /**
   * Returns the credentials field, not the ConfigOptions stored as connection.
   */
  public GitCredentials getConnection() {
    return cache;
  }

  public Path getRepositoryPath() {
    return repository.getPath();
  }

  /**
   * The Git commands of the working tree operations (e.g. of an SVN clone), run as processes of
   * this environment's Git executable ("git" of the path when none is configured). The commands
   * run quietly: a failing one reports its exit code by its exception, not to the listener.
   */
  @NotNull
  public GitCommandFactory createGitCommandFactory(@NotNull final CommandListener listener, @NotNull final ProgressDisplay progress) {
    // Only the executable's path is used; listener and progress are accepted but not passed to the
    // factory.
    final Path executable = gitExecutable.getPath();
    return GitCommandFactory.forExecutable(executable != null ? executable.toString() : "git");
  }

  @NotNull
  public CgGitExecutable getGitExecutableHolder() {
    @NotNull final CgGitExecutable result=gitExecutable;
    return result;
  }

  @NotNull
  public FileSystemAccess getFileSystem() {
    @NotNull final FileSystemAccess result=fileSystem;
    return result;
  }

  public boolean isBare() {
    // Reports the handle's isValid, the same test isGitRepository reports and getSvnRepository
    // branches on.
    return repositoryHandle.isValid();
  }

  public LocalGitRepository getRepositoryHandle() {
    // checkValid runs on each call; getIndexStageCommits and createWorkingTreeAccess go through
    // this method to get that check.
    repositoryHandle.checkValid();
    return repositoryHandle;
  }

  /**
   * The commits the index records for the repository's submodules at the stage (0 without
   * conflict, 1 base, 2 ours, 3 theirs).
   */
  @NotNull
  public IndexStageCommits getIndexStageCommits(int stage) {
    return new IndexStageCommits(getRepositoryHandle(), stage);
  }

  public ClientEnvironmentConfig getConfig() {
    return config;
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean hasSvnRepository() throws OperationFailedException {
    // The path test runs first, so getSvnRepository, which opens and caches the SVN repository and
    // may throw, is reached only for paths recognized as SVN repositories.
    return LocalGitRepository.isSvnRepository(getRepositoryPath()) && getSvnRepository().hasRemotes();
  }

  @Nullable
  public GitSvnRepository getSvnRepositoryIfAvailable() throws OperationFailedException {
    // Returns null both for a non-SVN path and for an SVN repository without remotes; in the
    // second case the opened repository stays cached.
    if (!LocalGitRepository.isSvnRepository(getRepositoryPath())) {
      return null;
    }
    final GitSvnRepository rep=getSvnRepository();
    return rep.hasRemotes() ? rep : null;
  }

  /**
   * Fails with OperationFailedException when the repository has no common dir.
   */
  public ScanListener createWorkingTreeAccess() throws OperationFailedException {
    // Validity is checked through getRepositoryHandle before the common-dir test, and the error
    // message names the handle's directory.
    final LocalGitRepository repo = getRepositoryHandle();
    if (!repo.hasCommonDir()) {
      throw new OperationFailedException("Repository "+repositoryHandle.getDirectory()+" has no working tree.");
    }
    return new ScanListener(
        repo, gitExecutable, connection
    );
  }

  public ClientEnvironmentFactory getEnvironmentFactory() {
    return environmentFactory;
  }

  /**
   * The add, branch and upstream factories build their command without checking the handle; the
   * factories from newRefLister through getProcess call checkValid first.
   */
  public AddCommand newAddCommand() {
    return new AddCommand(repository, this, fileSystem);
  }

  public BranchCreateCommand newBranchCreateCommand() {
    return new BranchCreateCommand(getRepositoryPath(), this);
  }

  public BranchDeleteCommand newBranchDeleteCommand() {
    return new BranchDeleteCommand(getRepositoryPath(), this);
  }

  public UpstreamCommand newUpstreamCommand() {
    return new UpstreamCommand(getRepositoryPath(), this);
  }

  public RefLister newRefLister() {
    repositoryHandle.checkValid();
    // Readers like this one receive only the raw handle, not this environment;
    // RepositoryStateReader and RepositoryInfoCommand are built the same way.
    return new RefLister(repositoryHandle);
  }

  public TagCreateCommand newTagCreateCommand() {
    repositoryHandle.checkValid();
    return new TagCreateCommand(getRepositoryPath(), this);
  }

  public TagDeleteCommand newTagDeleteCommand() {
    repositoryHandle.checkValid();
    return new TagDeleteCommand(getRepositoryPath(), this);
  }

  public RepositoryStateReader newRepositoryStateReader() {
    repositoryHandle.checkValid();
    return new RepositoryStateReader(repositoryHandle);
  }

  public GitLogCommand newLogCommand(@Nullable final Integer ttl) {
    repositoryHandle.checkValid();
    // ttl may be null and is passed on untouched. The log command gets the handle, the executable,
    // the factory and the background context from getActions instead of this environment.
    return new GitLogCommand(repositoryHandle, ttl, gitExecutable, environmentFactory, getActions());
  }

  public GitCommitCommand newCommitCommand() {
    repositoryHandle.checkValid();
    return new GitCommitCommand(repository, this, repositoryHandle, this, fileSystem);
  }

  public GitCheckoutCommand newCheckoutCommand() {
    repositoryHandle.checkValid();
    return new GitCheckoutCommand(repository, this);
  }

  public CleanCommand newCleanCommand() {
    repositoryHandle.checkValid();
    return new CleanCommand(repository, this);
  }

  public StashCommand newStashCommand() {
    repositoryHandle.checkValid();
    return new StashCommand(repository, this, fileSystem);
  }

  public CountObjectsCommand newCountObjectsCommand() {
    repositoryHandle.checkValid();
    return new CountObjectsCommand(repository, this);
  }

  public GitStatusCommand newGitStatusCommand() {
    repositoryHandle.checkValid();
    return new GitStatusCommand(repository, this);
  }

  public FetchCommand newFetchCommand() {
    repositoryHandle.checkValid();
    // Fetch, cherry-pick, push and submodule commands also receive the handle and the credentials
    // held in cache.
    return new FetchCommand(repository, this, repositoryHandle, cache);
  }

  public PackRefsCommand newPackRefsCommand() {
    repositoryHandle.checkValid();
    return new PackRefsCommand(repository, this);
  }

  public GarbageCollection newGarbageCollection() {
    repositoryHandle.checkValid();
    return new GarbageCollection(repository, this);
  }

  public LfsCommands newLfsCommands() {
    repositoryHandle.checkValid();
    return new LfsCommands(repository, this);
  }

  public RepositoryInfoCommand newRepositoryInfoCommand() {
    repositoryHandle.checkValid();
    return new RepositoryInfoCommand(repositoryHandle);
  }

  public GitMergeCommand newMergeCommand() {
    repositoryHandle.checkValid();
    return new GitMergeCommand(repository, this, repositoryHandle, this, fileSystem);
  }

  public MoveCommand newMoveCommand() {
    repositoryHandle.checkValid();
    return new MoveCommand(repository, this);
  }

  public GitCherryPickCommand newCherryPickCommand() {
    repositoryHandle.checkValid();
    return new GitCherryPickCommand(repository, this, repositoryHandle, cache);
  }

  public GitPullCommand newPullCommand() {
    repositoryHandle.checkValid();
    // Takes only this environment, so any repository access it needs goes through the public
    // methods here.
    return new GitPullCommand(this);
  }

  public PushCommand newPushCommand() {
    repositoryHandle.checkValid();
    return new PushCommand(repository, this, repositoryHandle, cache);
  }

  public RemoteCommand newRemoteCommand() {
    repositoryHandle.checkValid();
    return new RemoteCommand(repository, this);
  }

  public RmCommand newRmCommand() {
    repositoryHandle.checkValid();
    return new RmCommand(repository, this, fileSystem);
  }

  public ReadTreeCommand newReadTreeCommand() {
    repositoryHandle.checkValid();
    return new ReadTreeCommand(repository, this);
  }

  public ResetCommand newResetCommand() {
    repositoryHandle.checkValid();
    return new ResetCommand(repository, this, repositoryHandle, this, fileSystem);
  }

  public RevertCommand newRevertCommand() {
    repositoryHandle.checkValid();
    return new RevertCommand(repository, this);
  }

  public SubmoduleCommand newSubmoduleCommand() {
    repositoryHandle.checkValid();
    return new SubmoduleCommand(repository, this, repositoryHandle, cache);
  }

  public GitTagCommand newTagCommand() {
    repositoryHandle.checkValid();
    return new GitTagCommand(repository, this, repositoryHandle, fileSystem);
  }

  public WorktreeCommand newWorktreeCommand() {
    repositoryHandle.checkValid();
    return new WorktreeCommand(repository, null, this);
  }

  public GitConfigCommand newGitConfigCommand() {
    repositoryHandle.checkValid();
    // This command gets the executable directly instead of this environment, so the runs it makes
    // on that executable skip this class's execute and its handle release.
    return new GitConfigCommand(repository, gitExecutable);
  }

  public ShowCommand newShowCommand() {
    repositoryHandle.checkValid();
    return new ShowCommand(getRepositoryPath(), this, fileSystem);
  }

  public ShowRefCommand newShowRefCommand() {
    repositoryHandle.checkValid();
    return new ShowRefCommand(getRepositoryPath(), this);
  }

  public ReflogCommand newReflogCommand() {
    repositoryHandle.checkValid();
    return new ReflogCommand(repository, this);
  }

  public GrepCommand newGrepCommand() {
    repositoryHandle.checkValid();
    return new GrepCommand(repository, this);
  }

  public HashObjectCommand newHashObjectCommand() {
    repositoryHandle.checkValid();
    return new HashObjectCommand(repository, this);
  }

  public FileLister newFileLister() {
    repositoryHandle.checkValid();
    return new FileLister(repository, this);
  }

  public RefUpdateCommand newRefUpdateCommand() {
    repositoryHandle.checkValid();
    return new RefUpdateCommand(repository, this);
  }

  /**
   * The index reader; the priority is what a pooled repository handle would be opened with, the
   * command line reader does not need it.
   */
  public GitIndexAccess getIndexAccess(@Nullable final Integer priority) {
    repositoryHandle.checkValid();
    return new GitIndexAccess(repository, this);
  }

  /**
   * The subtree commands of the repository.
   */
  public SubtreeCommands getCommands() {
    repositoryHandle.checkValid();
    return new SubtreeCommands(this);
  }

  /**
   * Finds the modes of stored objects; the priority is what a pooled repository handle would be
   * opened with, reading the repository directly does not need it.
   */
  public GitObjectModes getRepositoryAccess(@Nullable final Integer priority) {
    repositoryHandle.checkValid();
    // Reads through the handle's Git repository object rather than running a Git process.
    return new GitObjectModes(repositoryHandle.getGitRepo().getRepository());
  }

  public GitTreeReader openReader(@Nullable final Integer priority) {
    repositoryHandle.checkValid();
    return new GitTreeReader(repository, this);
  }

  /**
   * Whether the handle still points at a valid Git directory.
   */
  public boolean isGitRepository() {
    return repositoryHandle.isValid();
  }

  public MultiplexerProcess getProcess() {
    repositoryHandle.checkValid();
    // This is the last factory that checks the handle; the ones below build their object from the
    // path or repository without that check.
    return new GitMultiplexerProcess(getRepositoryPath(), this);
  }

  public CommitMessageWriter getMessageWriter() {
    return new CommitMessageWriter(getRepositoryPath(), this);
  }

  public ConfigTransaction getConfigTransaction() {
    return new ConfigTransaction(getRepositoryPath(), this);
  }

  public RepositoryInitTemplate getTemplateInit() {
    return new RepositoryInitTemplate(getRepositoryPath(), this);
  }

  public WorkingTreeCleaner getObjectStore() {
    return new WorkingTreeCleaner(getRepositoryPath(), this);
  }

  public SubmoduleCommands getGitCommands() {
    return new SubmoduleCommands(repository, this);
  }

  public SubmoduleIndex getWorkingTree() {
    return new SubmoduleIndex(repository, this);
  }

  public SubmoduleUpdateCommand getSubmoduleUpdate() {
    return new SubmoduleUpdateCommand(repository, this, fileSystem);
  }

  public SvnCommands newSvnCommands() {
    // SVN commands also get the configured SVN callback, the same one getSvnRepository opens with.
    return new SvnCommands(this, svnOptions);
  }

  public SvnInfoCommand newSvnInfoCommand() {
    // Gets only the factory, not this environment or its handle.
    return new SvnInfoCommand(environmentFactory);
  }

  /**
   * The SVN session: the stage of a detached clone and the fetch of the remaining revisions.
   */
  public SvnSession openSession() {
    // Each call builds a new SvnSession, so two calls never share one.
    return new SvnSession(this);
  }

  /**
   * Fetches the remaining revisions of the repository, or of its detached clone; the same session
   * as {@link #openSession()}.
   */
  public SvnSession getSvnFetch() {
    return openSession();
  }

  /**
   * Joins a completely fetched detached clone with the repository.
   */
  public SvnJoin getSvnJoin() {
    return new SvnJoin(this);
  }

  /**
   * The commands on the repository's SVN submodules.
   */
  public SvnSubmoduleCommands getSubmoduleOps() {
    // Each call returns a new instance, and the three aliases below delegate here, so they also
    // hand out a fresh one per call. getSubmoduleConfigurator compiles only because
    // SvnSubmoduleCommands is a SubmoduleConfigurator.
    return new SvnSubmoduleCommands(this);
  }

  /** The same commands as {@link #getSubmoduleOps()}. */
  public SvnSubmoduleCommands getSubmoduleOperations() {
    return getSubmoduleOps();
  }

  /** The same commands as {@link #getSubmoduleOps()}, registering cloned SVN submodules. */
  public SvnSubmoduleCommands getRemoteManager() {
    return getSubmoduleOps();
  }

  /** The same commands as {@link #getSubmoduleOps()}, configuring known SVN submodules. */
  public SubmoduleConfigurator getSubmoduleConfigurator() {
    return getSubmoduleOps();
  }

  public GitFlowCommands newGitFlowCommands() {
    return new GitFlowCommands(repository, this);
  }

  public BisectCommand newBisectCommand() {
    return new BisectCommand(repository, this);
  }

  public FileHistoryCommand newFileHistoryCommand() {
    // Delegates with a null path; what null selects is left to FileHistoryCommand.
    return newFileHistoryCommand(null);
  }

  public FileHistoryCommand newFileHistoryCommand(@Nullable final Path path) {
    return new FileHistoryCommand(repository, path, this);
  }
}
