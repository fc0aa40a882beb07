/*
 * Gives the hosting providers of one window what they need by delegating almost every getter to
 * the RepoContext or to the application context it returns. Its own state is the command runner
 * and a ConfigStoreAdapter made once in the constructor. createProviders builds one instance and
 * one pull-request source store, and hands both, with the view, to four providers behind a
 * RepositoryRouter.
 */
package com.miratra.norterex;

import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BitbucketHosting;
import norterex.BitbucketServerProvider;
import norterex.FingerprintStore;
import norterex.FormatSettings;
import norterex.GitHubHostingProvider;
import norterex.GitLabProvider;
import norterex.HostingProviderSettings;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.Notifier;
import norterex.ProfessionalLicenseInfo;
import norterex.PullRequestSourceStore;
import norterex.RepoView;
import norterex.RepositoryRouter;
import norterex.BackgroundContext;
import norterex.RepositoryLevelServices;
import norterex.SecretValue;
import norterex.ServiceLocator;
import norterex.SettingsHolder;
import norterex.StashHolder;

/**
 * The services the hosting providers of a window use: the application's hosting accounts,
 * secrets and settings, and the window's own command runner.
 */
public final class HostingServices implements ServiceLocator {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hosting");

    /**
     * Read on every call, so the getters return what the context holds at that moment rather than
     * values taken at construction.
     */
    @NotNull
    private final RepoContext context;
    @NotNull
    private final RepositoryLevelServices commandRunner;
    @NotNull
    private final ConfigStoreAdapter callbacks;

    public HostingServices(@NotNull RepoContext context, @NotNull RepositoryLevelServices commandRunner) {
        this.context = context;
        this.commandRunner = commandRunner;
        // Built once from the application context as it is at construction; getNotifier returns
        // this same adapter every time.
        this.callbacks = new ConfigStoreAdapter(context.getContext());
    }

    /**
     * The hosting providers of a window (GitHub, GitLab, Bitbucket, Bitbucket Server), sharing the
     * window's pull-request sources, behind one router that hands each repository to the provider
     * that accepted it.
     */
    @NotNull
    public static RepositoryRouter createProviders(@NotNull RepoContext context, @NotNull RepositoryLevelServices commandRunner, @NotNull RepoView view) {
        final HostingServices services = new HostingServices(context, commandRunner);
        // Each call makes a new store, so routers from different calls share no pull-request
        // sources.
        final PullRequestSourceStore sources = new PullRequestSourceStore();
        return new RepositoryRouter(new GitHubHostingProvider(services, sources, view), new GitLabProvider(services, sources, view),
                new BitbucketHosting(services, sources, view), new BitbucketServerProvider(services, sources, view));
    }

    @NotNull
    @Override
    public BackgroundContext getWorkspace() {
        return context.getActionSet();
    }

    @NotNull
    @Override
    public SettingsHolder getSettingsHolder() {
        return context.getSettingsHolder();
    }

    @NotNull
    @Override
    public FingerprintStore getFingerprints() {
        // This and the other getters that go through context.getContext() fetch the application
        // context anew on each call.
        return context.getContext().getHostingProviders();
    }

    @NotNull
    @Override
    public SecretValue getRemotes() {
        return context.getSecretValue();
    }

    @NotNull
    @Override
    public FormatSettings getConfigStore() {
        return context.getContext().getMainSettings();
    }

    @NotNull
    @Override
    public JdkLogger getLogger() {
        return LOG;
    }

    @NotNull
    @Override
    public RepositoryLevelServices getCommandRunner() {
        return commandRunner;
    }

    @NotNull
    @Override
    public ProfessionalLicenseInfo getEventBus() {
        return context.getContext().getCommitModel();
    }

    @NotNull
    @Override
    public HostingProviderSettings getTaskQueue() {
        return context.getContext().getMainSettings().getHostingProviderSettings();
    }

    /** The application's background executor. */
    @NotNull
    @Override
    public Executor getExecutor() {
        // The bound method reference evaluates context.getActionSet() once, when getExecutor is
        // called; every execute on the returned Executor then goes to that action set.
        return context.getActionSet()::execute;
    }

    @NotNull
    @Override
    public StashHolder getRepositoryIndex() {
        return context.getStashHolder();
    }

    @NotNull
    @Override
    public Notifier getNotifier() {
        return callbacks;
    }

    /**
     * The configured accounts of the hosting provider with the given id, e.g. "github".
     */
    @NotNull
    @Override
    public Set findAll(@NotNull String identifier, @Nullable Class clazz) {
        // The raw Set and Class are passed on as given; what a null clazz means is decided by
        // context.findAll.
        return context.findAll(identifier, clazz);
    }
}
