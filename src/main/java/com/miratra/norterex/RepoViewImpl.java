/*
 * Bundles what Git work in one repository needs into one GitRepoView, from the repository context
 * and Git launcher to connection settings, an optional access lock and the editor. Every field is
 * final and set only by the constructor, and each getter returns its field as given. A view
 * therefore never changes which collaborators it points to after construction.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AccessLock;
import norterex.ConnectionContext;
import norterex.EditorContext;
import norterex.GitLauncher;
import norterex.GitRepoView;
import norterex.GlobalConfig;
import norterex.DialogParent;
import norterex.SocksProvider;

/**
 * A Git repository view of a repository context, with the launcher, configuration, proxy,
 * connection context, optional access lock and editor it runs Git with.
 */
final class RepoViewImpl implements GitRepoView {
    private final RepoContext context;
    private final GitLauncher gitLauncher;
    private final GlobalConfig globalConfig;
    private final SocksProvider socksProvider;
    private final ConnectionContext connectionContext;
    /**
     * The one field that may be null, so code using getAccessLock has to handle the case of no
     * lock.
     */
    @Nullable
    private final AccessLock accessLock;
    /**
     * Named launchContext but typed as the DialogParent, and handed out as it is by
     * getLaunchContext.
     */
    private final DialogParent launchContext;
    private final EditorContext editor;

    /**
     * Stores every argument as given, with no checks or copies here; accessLock is the only
     * parameter marked as nullable.
     */
    RepoViewImpl(@NotNull RepoContext context, @NotNull GitLauncher gitLauncher, @NotNull GlobalConfig globalConfig, @NotNull SocksProvider socksProvider,
                 @NotNull ConnectionContext connectionContext, @Nullable AccessLock accessLock, @NotNull DialogParent launchContext, @NotNull EditorContext editor) {
        this.context = context;
        this.gitLauncher = gitLauncher;
        this.globalConfig = globalConfig;
        this.socksProvider = socksProvider;
        this.connectionContext = connectionContext;
        this.accessLock = accessLock;
        this.launchContext = launchContext;
        this.editor = editor;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }

    @NotNull
    public GitLauncher getGitLauncher() {
        return gitLauncher;
    }

    @NotNull
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    @NotNull
    public SocksProvider getSocksProvider() {
        return socksProvider;
    }

    @NotNull
    public ConnectionContext getConnectionContext() {
        return connectionContext;
    }

    /** Null when the view works without a lock. */
    @Nullable
    public AccessLock getAccessLock() {
        return accessLock;
    }

    @NotNull
    public DialogParent getLaunchContext() {
        return launchContext;
    }

    @NotNull
    public EditorContext getEditor() {
        return editor;
    }
}
