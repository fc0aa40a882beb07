package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the message pane of a repository tab commits with: the tab's view on its repositories and
 * its command runner, the repository options that allow committing, the hosting providers, and
 * the command that opens the repository settings, e.g. when the commit identity is missing.
 */
public final class MessageCommitHandler {

    @NotNull
    private final RepoView repoView;
    @NotNull
    private final ViewPanelModel commands;
    @NotNull
    private final RepositoryOptions options;
    @NotNull
    private final HostingProviders providers;
    @NotNull
    private final Runnable openRepositorySettings;

    public MessageCommitHandler(@NotNull RepoView repoView, @NotNull ViewPanelModel commands, @NotNull RepositoryOptions options,
                                @NotNull HostingProviders providers, @NotNull Runnable openRepositorySettings) {
        this.repoView = repoView;
        this.commands = commands;
        this.options = options;
        this.providers = providers;
        this.openRepositorySettings = openRepositorySettings;
    }

    /** Whether the repository options allow committing. */
    public boolean isCommitAllowed() {
        return options.isCommitEnabled();
    }

    /** Opens the repository settings of the tab. */
    public void openRepositorySettings() {
        openRepositorySettings.run();
    }

    @NotNull
    public RepoView getRepoView() {
        return repoView;
    }

    @NotNull
    public ViewPanelModel getCommands() {
        return commands;
    }

    @NotNull
    public HostingProviders getProviders() {
        return providers;
    }
}
