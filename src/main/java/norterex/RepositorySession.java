package norterex;

import java.nio.file.Path;

import com.miratra.common.io.TempFiles;
import com.miratra.q.io.IoContext;

import org.jetbrains.annotations.NotNull;

/**
 * An opened Mercurial repository for the time of one operation, giving the commands that run in
 * it. All commands of a session share its executor and its temporary files.
 */
public class RepositorySession implements RepoLease, RewriteSession {

    @NotNull
    private final LocalHgRepository repository;
    @NotNull
    private final RootedRepository fileService;
    @NotNull
    private final GitExecutor executor;
    @NotNull
    private final TempFiles tempFiles;
    @NotNull
    private final IoContext ioContext;
    private volatile boolean closed;

    public RepositorySession(@NotNull LocalHgRepository repository, @NotNull RootedRepository fileService, @NotNull GitExecutor executor,
                             @NotNull TempFiles tempFiles, @NotNull IoContext ioContext) {
        this.repository = repository;
        this.fileService = fileService;
        this.executor = executor;
        this.tempFiles = tempFiles;
        this.ioContext = ioContext;
    }

    /**
     * A session of the repository that the runner opens from its store, at the priority (lower
     * numbers go first); the commands run the runner's Mercurial executable in the repository.
     */
    public RepositorySession(@NotNull RootedRepository fileService, @NotNull HgCommandRunner runner, int priority) {
        this(runner.openRepository(fileService.getPath(), priority), fileService, runner.createExecutor(fileService),
             new TempFiles(), new IoContext());
    }

    @Override
    @NotNull
    public LocalHgRepository getRepository() {
        checkOpen();
        return repository;
    }

    @Override
    @NotNull
    public RootedRepository getFileService() {
        checkOpen();
        return fileService;
    }

    /**
     * The root directory of the working copy.
     */
    @NotNull
    public Path getWorkingPath() {
        return repository.getRoot();
    }

    @NotNull
    public UpdateCommand getUpdater() {
        checkOpen();
        return new UpdateCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public MergeCommand getMergeCommand() {
        checkOpen();
        return new MergeCommand(fileService, executor, tempFiles);
    }

    /**
     * Cherry-picks run as Mercurial grafts.
     */
    @NotNull
    public GraftCommand getCherryPickCommand() {
        checkOpen();
        return new GraftCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public HgRebaseCommand getRebase() {
        checkOpen();
        return new HgRebaseCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public TagCommand getTagCommands() {
        checkOpen();
        return new TagCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public RemoteOperations getRemoteOperations() {
        checkOpen();
        return new HgPushCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public HgFileCommands getFileCommands() {
        checkOpen();
        return new HgFileCommands(fileService, executor, tempFiles);
    }

    @NotNull
    public BackoutCommand getBackoutCommand() {
        checkOpen();
        return new BackoutCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public PullCommand getPullCommand() {
        checkOpen();
        return new PullCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public RemoteOperations getPushCommands() {
        return getRemoteOperations();
    }

    @NotNull
    public CommitCommand commitCommand() {
        checkOpen();
        return new CommitCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public PhaseCommand getPhases() {
        checkOpen();
        return new PhaseCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public BranchCommand getBranches() {
        checkOpen();
        return new BranchCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public BookmarkCommand getBookmarks() {
        checkOpen();
        return new BookmarkCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public ShelveCommand getShelves() {
        checkOpen();
        return new ShelveCommand(fileService, executor, ioContext);
    }

    @NotNull
    public ShelfManager getShelfManager() {
        final ShelveCommand shelves = getShelves();
        return new ShelfManager() {
            @Override
            public void drop(@NotNull String name) throws OperationFailedException {
                shelves.dropShelve(name);
            }

            @Override
            public void markRevision(@NotNull CommandListener listener) throws OperationFailedException {
                shelves.abortUnshelve(listener);
            }
        };
    }

    /**
     * Changes of history: stripping commits.
     */
    @NotNull
    public StripCommand getActions() {
        checkOpen();
        return new StripCommand(fileService, executor, ioContext);
    }

    @Override
    @NotNull
    public StripCommand getStripCommand() {
        return getActions();
    }

    /**
     * Mercurial Queues, which a history rewrite moves the rewritten commits through.
     */
    @Override
    @NotNull
    public QueueCommand getQueueCommand() {
        checkOpen();
        return new QueueCommand(fileService, executor, tempFiles);
    }

    @Override
    @NotNull
    public LogCommand getLogCommand() {
        checkOpen();
        return new LogCommand(repository);
    }

    /**
     * Removes the untracked files with "hg purge".
     */
    @Override
    @NotNull
    public Cleaner getCleaner() {
        checkOpen();
        return new PurgeCommand(fileService, executor, tempFiles)::purge;
    }

    /**
     * Restores stripped commits by unbundling their backup.
     */
    @Override
    @NotNull
    public Restorer getRestorer() {
        checkOpen();
        return new UnbundleCommand(fileService, executor, tempFiles)::unbundle;
    }

    @Override
    @NotNull
    public StatusChecker getStatusChecker() {
        checkOpen();
        return new StatusCommand(fileService, executor, tempFiles)::isWorkingTreeClean;
    }

    /**
     * The status of the working directory, as "hg status" reports it.
     */
    @NotNull
    public HgStatusCommand statusCommand() {
        checkOpen();
        return new HgStatusCommand(repository.getSession());
    }

    /**
     * Scans the working directory for changed, missing and untracked files.
     */
    @NotNull
    public HgStatusCommand getStatusScanner() {
        return statusCommand();
    }

    /**
     * Discards changes of files by reverting them.
     */
    @NotNull
    public RevertFilesCommand getDiscarder() {
        checkOpen();
        return new RevertFilesCommand(fileService, executor, ioContext);
    }

    @NotNull
    public AddRemoveCommand addRemoveCommand() {
        checkOpen();
        return new AddRemoveCommand(fileService, executor, ioContext);
    }

    /**
     * Adds untracked files.
     */
    @NotNull
    public HgAddCommand getCommands() {
        checkOpen();
        return new HgAddCommand(fileService, executor, tempFiles);
    }

    @NotNull
    public ResolveCommand getResolver() {
        checkOpen();
        return new ResolveCommand(fileService, executor, ioContext);
    }

    @NotNull
    public AnnotateCommand getBlamer() {
        checkOpen();
        return new AnnotateCommand(repository);
    }

    @NotNull
    public RevisionFiles getRevisionFiles() {
        checkOpen();
        return new RevisionFiles(repository);
    }

    /**
     * Ends the session and hands the repository back to the store it came from; its commands may
     * not be used afterwards. Closing it again does nothing.
     */
    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        repository.register();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Session of " + fileService.getName() + " is closed.");
        }
    }
}
