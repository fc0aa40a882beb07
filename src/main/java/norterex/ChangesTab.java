package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import com.miratra.norterex.MainSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes pane of a repository tab: it shows the changes of the file selected in the tab's
 * files pane, the working tree against HEAD or the index, as the compare of the file would.
 */
public final class ChangesTab extends BaseModel {

    @NotNull
    private final RepoLoader loader;
    /** Gives the text formats of the files, set when the pane is bound to the tab's file table. */
    @Nullable
    private FormatContext formats;
    /** The sides chosen in the Changes menu; null chooses them automatically. */
    @Nullable
    private CompareModes sides;
    @Nullable
    private ToolbarBinder files;

    public ChangesTab(@NotNull CompareSettings filter, @NotNull Object remoteRegistry, @NotNull DiffSettings viewSource, @NotNull RepositoryTableModel tableModel,
                      @NotNull Object notifier, @NotNull RepoLoader loader, @NotNull TaskQueue taskQueue, @NotNull RepoSettings repoSettings,
                      @NotNull MainSettings settings, @NotNull Object executor, @NotNull DialogParent dialogParent) {
        super("Changes", filter, viewModel(new TaskExecutor(loader, repoSettings), settings.getTextSettings().getHighlightSettings()));
        this.loader = loader;
    }

    /** The previews load on the executor and are highlighted with the text settings' languages. */
    @NotNull
    private static ViewModel viewModel(@NotNull Executor executor, @NotNull SyntaxHighlightSettings languages) {
        return new ViewModel() {
            @NotNull
            @Override
            public Executor getExecutor() {
                return executor;
            }

            @NotNull
            @Override
            public List<RepositoryEntryView> getViews() {
                return Collections.emptyList();
            }

            @NotNull
            @Override
            public SyntaxHighlightSettings getLanguages() {
                return languages;
            }

            @Override
            public void detach(@NotNull FileViewBase view) {
            }
        };
    }

    @NotNull
    public FocusablePane getPanel(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return createPane(id, tracker);
    }

    /**
     * Binds the file table whose changes the pane shows, with the columns to show.
     */
    public void bind(@NotNull RepositoryTreeTable fileTable, @NotNull RepoLoader loader, @NotNull Object contextDelegate, @NotNull StatusBarItems statusBar,
                     @NotNull BusyCursors columns) {
        this.formats = (FormatContext) contextDelegate;
    }

    /** The files selected in the files pane: a single one has its changes shown, otherwise none are. */
    public void showSelection(@NotNull List entries) {
        if (entries.size() == 1 && formats != null) {
            selectItem(entries.get(0), Mode.SELECT);
        } else {
            clearItem();
        }
    }

    /** Chooses the sides of the changes, null automatically; the shown changes are loaded again with them. */
    @NotNull
    public ActionBase compareAction(@Nullable CompareModes mode) {
        return new ActionBase() {
            {
                // the modes are one radio group, the chosen one marked
                setRadio(true);
            }

            @Override
            protected boolean isChecked() {
                return sides == mode;
            }

            @Override
            protected void execute() {
                sides = mode;
                // also while a load is under way, which would otherwise keep the sides it started with
                applyAction(Mode.SHOW_FIRST_CHANGE);
            }
        };
    }

    /** The text component preferences changed: the shown changes are loaded again with them. */
    @Override
    public void event(@NotNull Set changes) {
        if (hasCurrentItem()) {
            reload();
        }
    }

    /**
     * The handler of the pane's tool bar.
     */
    public void addContextMenu(@NotNull ItemVisitor menuHandler) {
        setPanelHandler(menuHandler);
    }

    @Override
    protected String describe(Object item) {
        return "Changes of " + ((ScanFilters) item).getDataSource().getName();
    }

    @NotNull
    @Override
    protected DiffProvider createDocument(@NotNull Object item) {
        final ScanFilters entry = (ScanFilters) item;
        final FormatContext formats = this.formats;
        return new FilePreviewContent(new WorkingTreeChange(entry, loader, sides), loader, formats::getTextFormat, null);
    }

    @Override
    protected boolean isSameItem(@NotNull Object a, @NotNull Object b) {
        final DataSource first = ((ScanFilters) a).getDataSource();
        final DataSource second = ((ScanFilters) b).getDataSource();
        return first.getRepository() == second.getRepository() && Objects.equals(first.getPath(), second.getPath());
    }

    /** Next / Previous Change go on to the adjacent changed file of the files pane, selected there. */
    @Nullable
    @Override
    public Object seekItem(int delta) {
        return files != null ? files.seekFile(delta) : null;
    }

    /** The tab's files pane, whose changed files Next / Previous Change step through. */
    void setFiles(@NotNull ToolbarBinder files) {
        this.files = files;
    }

    /**
     * The sides of a file's change: HEAD against the index or the index against the working tree as
     * chosen, or else as Show Changes chooses them: the index against the working tree when both
     * changed, HEAD against the index for a staged change only, otherwise HEAD against the working
     * tree. A side without the file is empty.
     */
    private static final class WorkingTreeChange implements PreviewSource {
        @NotNull
        private final DataSource file;
        @NotNull
        private final ClientEnvironmentFactory environments;
        @Nullable
        private final TreeRef left;
        @Nullable
        private final TreeRef right;

        WorkingTreeChange(@NotNull ScanFilters entry, @NotNull ClientEnvironmentFactory environments, @Nullable CompareModes sides) {
            this.file = entry.getDataSource();
            this.environments = environments;
            final ComparisonFlags flags = new ComparisonFlags(entry);
            this.left = sides == CompareModes.INDEX_VS_WORKING_TREE || sides == null && flags.hasWorkingChange && flags.hasIndexChange ? TreeRef.INDEX : TreeRef.HEAD;
            this.right = sides == CompareModes.HEAD_VS_INDEX || sides == null && !flags.hasWorkingChange && flags.hasIndexChange ? TreeRef.INDEX : null;
        }

        @Override
        public RootedRepository getRepository() {
            return file.getRepository();
        }

        @Override
        public RepoPath getPath() {
            return file.getPath();
        }

        @Override
        public PreviewStreams createStreams(GitObjectModes environment) {
            return new PreviewStreams(side(left), side(right), false, true, false, false);
        }

        /** The file as stored in the index or HEAD, or in the working tree for null. */
        @NotNull
        private ContentFactory side(@Nullable TreeRef ref) {
            if (ref == null) {
                final Path local = file.getLocalPath();
                return () -> Files.isRegularFile(local) ? Files.readAllBytes(local) : null;
            }
            return () -> {
                try (RepositoryClientEnvironment environment = environments.createClientEnvironment(file.getRepository())) {
                    return Files.readAllBytes(CompareJob.exportRevision(file.getPath(), ref, false, environment, null, false));
                }
            };
        }
    }
}
