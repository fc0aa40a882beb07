package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting repositories that the remotes of one local repository point to, keyed by remote
 * name.
 */
public final class HostedRepositories {
    private final Map<String, RemoteRepo> remotes;

    public HostedRepositories(@NotNull Map<String, RemoteRepo> remotes) {
        this.remotes = new LinkedHashMap<>(remotes);
    }

    /**
     * The hosting repository of the given remote, or null when the remote points elsewhere.
     */
    @Nullable
    public static RemoteRepo lookup(@NotNull HostedRepositories repositories, @NotNull NameSource remote) {
        return repositories.remotes.get(remote.getName());
    }

    @NotNull
    public static Collection<RemoteRepo> getRemotes(@NotNull HostedRepositories repositories) {
        return Collections.unmodifiableCollection(repositories.remotes.values());
    }

    /**
     * Whether both URLs address the same repository: same host and same path, ignoring a trailing
     * slash or ".git", so "https://host/a/b.git" matches "ssh://git@host/a/b". The path is
     * compared case-insensitively when ignoreCase is set; the host always is.
     */
    public static boolean urlsMatch(@NotNull RemoteUri left, @NotNull RemoteUri right, boolean ignoreCase) {
        final String leftHost = left.getHost();
        final String rightHost = right.getHost();
        if (leftHost == null || rightHost == null ? !Objects.equals(leftHost, rightHost) : !leftHost.equalsIgnoreCase(rightHost)) {
            return false;
        }
        final String leftPath = normalizePath(left.getPath(false));
        final String rightPath = normalizePath(right.getPath(false));
        return ignoreCase ? leftPath.equalsIgnoreCase(rightPath) : leftPath.equals(rightPath);
    }

    /**
     * The protocol the URL uses; an scp-like URL ("git@host:path") counts as SSH, and a local path
     * or an unknown scheme gives null.
     */
    @Nullable
    public static Protocol protocolFor(@NotNull RemoteUri url) {
        final String scheme = url.getScheme();
        if (scheme == null) {
            return url.isLocal() ? null : Protocol.SSH;
        }
        switch (scheme.toLowerCase(Locale.ROOT)) {
            case "https":
                return Protocol.HTTPS;
            case "http":
                return Protocol.HTTP;
            case "git":
                return Protocol.GIT;
            default:
                return scheme.toLowerCase(Locale.ROOT).contains("ssh") ? Protocol.SSH : null;
        }
    }

    @NotNull
    private static String normalizePath(@Nullable String path) {
        String result = path != null ? path : "";
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        if (result.endsWith(".git")) {
            result = result.substring(0, result.length() - 4);
        }
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }
}
