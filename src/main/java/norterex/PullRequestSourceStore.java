/*
 * Keeps at most one pull-request source per hosting provider and repository root path, in a
 * two-level concurrent map looked up first by provider, then by root.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull-request sources of a window's hosting providers, one per repository root and provider.
 */
public final class PullRequestSourceStore implements PullRequestSourceProvider {

    private final Map<AbstractPullRequestHosting, Map<Path, PullRequestSource>> sources = new ConcurrentHashMap<>();

    @Nullable
    @Override
    public PullRequestSource getSource(@NotNull RootedRepository repositoryHandle, @NotNull AbstractPullRequestHosting uiContext) {
        Map<Path, PullRequestSource> byRoot = sources.get(uiContext);
        return byRoot != null ? byRoot.get(repositoryHandle.getRootPath()) : null;
    }

    @Override
    public void setSource(@NotNull RootedRepository repositoryHandle, @NotNull AbstractPullRequestHosting uiContext, @Nullable PullRequestSource value) {
        // The inner map is created on the first set, even when clearing, so a null value removes
        // only that root's entry and leaves the provider's map in place.
        Map<Path, PullRequestSource> byRoot = sources.computeIfAbsent(uiContext, hosting -> new ConcurrentHashMap<>());
        if (value != null) {
            byRoot.put(repositoryHandle.getRootPath(), value);
        } else {
            byRoot.remove(repositoryHandle.getRootPath());
        }
    }
}
