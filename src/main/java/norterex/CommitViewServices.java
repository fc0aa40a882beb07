package norterex;

import java.util.function.Supplier;

import com.miratra.norterex.ApplicationSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit view of a repository tab works with: the tab's view on its repositories, the
 * command runner its commits run on, the application's settings, and the tab's repositories
 * model, whose single selected repository is the one the view belongs to.
 */
final class CommitViewServices implements CommitViewContext, RepositoryLevelServices, CommandBridge {

    @NotNull
    private final RepoView repoView;
    @NotNull
    private final FileTree executor;
    @NotNull
    private final ApplicationSettings settings;
    @NotNull
    private final Supplier<? extends RepositoryModel> model;

    /** The message editor options follow the user's preferences; the tab's bug tracker is asked. */
    @NotNull
    private final Settings commitInfo = new Settings() {
        @NotNull
        @Override
        public CommitViewOptions getTextSettings() {
            return new MessageEditorOptions(repoView.getPreferences());
        }

        @Nullable
        @Override
        public BugtrackerHost getBugtracker() {
            return repoView.getBugtrackerHost();
        }
    };

    /**
     * The model is asked for when needed, so it may be created after this.
     */
    CommitViewServices(@NotNull RepoView repoView, @NotNull FileTree executor, @NotNull ApplicationSettings settings,
                       @NotNull Supplier<? extends RepositoryModel> model) {
        this.repoView = repoView;
        this.executor = executor;
        this.settings = settings;
        this.model = model;
    }

    // --- CommitViewContext ---

    /** The repository selected in the tab, if exactly one is. */
    @Nullable
    @Override
    public RootedRepository getRepository() {
        final RepositoryModel current = model.get();
        return current instanceof BranchPanelModel ? ((BranchPanelModel) current).getSingleSelection() : null;
    }

    @NotNull
    @Override
    public FileTree getExecutor() {
        return executor;
    }

    @NotNull
    @Override
    public Settings getCommitInfo() {
        return commitInfo;
    }

    @NotNull
    @Override
    public ConfigSettings getHistory() {
        return repoView.getPreferences();
    }

    // --- RepositoryLevelServices ---

    @NotNull
    @Override
    public Preferences getPreferences() {
        return settings.getPreferences();
    }

    /** The services themselves bridge to the tab's commands. */
    @NotNull
    @Override
    public CommandBridge getCommandBridge() {
        return this;
    }

    @NotNull
    @Override
    public ConfigManager getConfigManager() {
        return settings.getConfigManager();
    }

    @NotNull
    @Override
    public RepositoryModel getModel() {
        return Assertions.notNull(model.get());
    }

    @NotNull
    @Override
    public TextComponentEnvironment getTextSettings() {
        return settings.getTextSettings();
    }

    @NotNull
    @Override
    public TextComponentContext getEditorSettings() {
        return settings.getMainSettings().getTextSettings();
    }
}
