package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outgoing commits of the Mercurial window's repositories: the changesets of a repository
 * that are still in the draft phase, i.e. not pushed yet, newest first. It owns the commit list of
 * the window's Outgoing view: the logs are read with "hg log" when the view asks for them, kept
 * until the view refreshes, and the view reloads when another repository is selected in the
 * window, when the selected one has been refreshed (e.g. after a commit or a push) and when a
 * repository is opened or closed.
 */
public final class HgOutgoingLog implements ListOwner, WorkingTree, ModelListener<LocalRepository>, ModelRefreshListener {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hg.outgoing");
    /** Stands before the first record of the log style's output and after the last. */
    private static final String RECORD_MARKER = "[)]bYQHP.&?C.G-J7NCE";

    @NotNull
    private final RepositoryPanel panel;
    private final Map<Path, List<LogEntry>> logs = new ConcurrentHashMap<>();
    @Nullable
    private volatile ListHost host;
    /** The repository selected in the window, whose refreshes reload the view. */
    @Nullable
    private LocalRepository current;

    public HgOutgoingLog(@NotNull RepositoryPanel panel, @NotNull ChangeRegistry registry, @NotNull TaskExecutor executor,
                         @NotNull CommandFactory commandFactory) {
        this.panel = panel;
        registry.add(this);
    }

    @Override
    public void attach(@NotNull ListHost host) {
        this.host = host;
    }

    @Override
    public void beginRefresh() {
        logs.clear();
    }

    @Override
    @Nullable
    public List<LogEntry> getLogEntries(@NotNull RepositoryGraph repository) {
        final LocalRepository local = repository.getRepository();
        if (local == null) {
            return null;
        }
        final List<LogEntry> cached = logs.get(local.getPath());
        if (cached != null) {
            return cached;
        }
        final List<LogEntry> loaded = loadDrafts(local.getPath());
        if (loaded != null) {
            logs.put(local.getPath(), loaded);
        }
        return loaded;
    }

    @Override
    @NotNull
    public RepoPath getRootKey() {
        return RepoPath.ROOT;
    }

    @Override
    public void handleAdded(@NotNull LocalRepository repository, boolean isRepositoryList) {
        reloadView();
    }

    @Override
    public void handleRemoved(@NotNull LocalRepository repository, boolean isRepositoryList) {
        logs.clear();
        reloadView();
    }

    /** Follows the repository selected in the window's repository tree from now on. */
    public void connect(@NotNull HgRepositoriesView fileTable) {
        fileTable.addSelectionListener(() -> selectionChanged(fileTable));
    }

    private void selectionChanged(@NotNull HgRepositoriesView fileTable) {
        final Set selected = fileTable.getSelectedRepositories();
        LocalRepository repository = null;
        for (LocalRepository candidate : (List<LocalRepository>) fileTable.getRepositories()) {
            if (selected.size() == 1 && selected.contains(candidate.getPath())) {
                repository = candidate;
            }
        }
        if (repository == current) {
            return;
        }
        if (current != null) {
            current.removeListener(this);
        }
        current = repository;
        if (repository != null) {
            repository.addListener(this);
        }
        reloadView();
    }

    @Override
    public void beforeRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
    }

    @Nullable
    @Override
    public Performable prepare(@NotNull RefreshableRepositoryModel model, boolean global) {
        return null;
    }

    /** The repository was refreshed, e.g. its first load, a commit or a push: its drafts are read again. */
    @Override
    public void afterRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
        logs.remove(model.getPath());
        reloadView();
    }

    private void reloadView() {
        final ListHost target = host;
        if (target != null) {
            ResourceManager.runAsync(target::reload, panel);
        }
    }

    /**
     * Runs "hg log" for the draft changesets of the repository; null when hg fails or its output
     * cannot be read.
     */
    @Nullable
    private static List<LogEntry> loadDrafts(@NotNull Path root) {
        final List<String> command = Arrays.asList("hg", "log", "--debug",
                "--style", LogEntry.getStylePath().toString(),
                "--rev", "reverse(draft())",
                // overrides defaults.log with an empty value
                "--config", "defaults.log=");
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        try {
            final int exitCode = CommandRunner.execute(command, root.toFile(), stdout, stderr);
            if (exitCode != 0) {
                LOG.warn("hg log failed in " + root + ": " + stderr);
                return null;
            }
            // With --debug hg may print lines before the first record, e.g. "invalid branch cache (visible): tip differs".
            final byte[] output = stdout.toByteArray();
            final int start = new String(output, StandardCharsets.ISO_8859_1).indexOf(RECORD_MARKER);
            if (start < 0) {
                if (output.length > 0) {
                    LOG.warn("No changeset record in the hg log output of " + root + ": " + stdout);
                }
                return Collections.emptyList();
            }
            final OutputReader reader = new OutputReader(new ByteArrayInputStream(output, start, output.length - start));
            reader.setSeparator((char) 0);
            final List<LogEntry> entries = new ArrayList<>();
            // The style writes the marker before the first record and after the last one.
            if (reader.tryExpect(RECORD_MARKER, true)) {
                while (reader.tryExpect("commit", true)) {
                    entries.add(LogEntry.parse(reader));
                }
            }
            return Collections.unmodifiableList(entries);
        } catch (IOException | CommitWalkException e) {
            LOG.warn("Could not read the outgoing changesets of " + root, e);
            return null;
        }
    }
}
