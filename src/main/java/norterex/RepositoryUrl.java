package norterex;

import java.io.File;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/**
 * An SVN repository location, backed by SVNKit's SVNURL; local paths become file:// URLs.
 */
public final class RepositoryUrl {

    @NotNull
    private final SVNURL url;

    private RepositoryUrl(@NotNull SVNURL url) {
        this.url = url;
    }

    @NotNull
    public static RepositoryUrl of(@NotNull SVNURL url) {
        return new RepositoryUrl(url);
    }

    @NotNull
    @SneakyThrows
    public static RepositoryUrl of(@NotNull File file) {
        try {
            return new RepositoryUrl(SVNURL.fromFile(file.getAbsoluteFile()));
        } catch (SVNException e) {
            throw new BindingFormatException("Invalid path " + file + ": " + e.getMessage());
        }
    }

    /**
     * Accepts a URL or a local path; anything else is rejected.
     */
    @NotNull
    public static RepositoryUrl of(@NotNull String urlOrPath) throws BindingFormatException {
        if (isUrl(urlOrPath)) {
            try {
                return new RepositoryUrl(SVNURL.parseURIEncoded(urlOrPath));
            } catch (SVNException e) {
                throw new BindingFormatException("Invalid URL " + urlOrPath + ": " + e.getMessage());
            }
        }
        File file = new File(urlOrPath);
        if (!file.isAbsolute()) {
            throw new BindingFormatException("Neither a URL nor an absolute path: " + urlOrPath);
        }
        return of(file);
    }

    /**
     * Like of(String), for values that are known to be valid (stored settings).
     */
    @NotNull
    @SneakyThrows
    public static RepositoryUrl parse(@NotNull String url) {
        return of(url);
    }

    /**
     * Returns null for text that is not a URL.
     */
    @Nullable
    public static RepositoryUrl fromString(@Nullable String url) {
        if (url == null || !isUrl(url)) {
            return null;
        }
        try {
            return new RepositoryUrl(SVNURL.parseURIEncoded(url));
        } catch (SVNException e) {
            return null;
        }
    }

    @Nullable
    public static RepositoryUrl fromSvnUrl(@Nullable SVNURL url) {
        return url == null ? null : new RepositoryUrl(url);
    }

    public static boolean isUrl(@Nullable String text) {
        if (text == null || !text.contains("://")) {
            return false;
        }
        try {
            SVNURL.parseURIEncoded(text);
            return true;
        } catch (SVNException e) {
            return false;
        }
    }

    /**
     * Same server (protocol, host and port); user names do not count.
     */
    public static boolean isSameRepository(@NotNull RepositoryUrl first, @NotNull RepositoryUrl second) {
        SVNURL a = first.url;
        SVNURL b = second.url;
        return a.getProtocol().equals(b.getProtocol())
               && equalsIgnoreCase(a.getHost(), b.getHost())
               && a.getPort() == b.getPort();
    }

    /**
     * Maps url, which lies below root, to the server the parent is reached through. Null when url
     * is not below root.
     */
    @Nullable
    public static RepositoryUrl resolveAgainst(@NotNull RepositoryUrl root, @NotNull RepositoryUrl url, @Nullable RepositoryUrl parentUrl) {
        if (!SVNPathUtil.isWithinBasePath(root.getPath(), url.getPath()) && !root.getPath().equals(url.getPath())) {
            return null;
        }
        if (parentUrl == null || isSameRepository(root, parentUrl) || !equalsIgnoreCase(root.getHost(), parentUrl.getHost())) {
            return url;
        }
        String relative = SVNPathUtil.getRelativePath(root.getPath(), url.getPath());
        RepositoryUrl mappedRoot = root.withServerOf(parentUrl);
        return relative.isEmpty() ? mappedRoot : mappedRoot.appendPath(relative);
    }

    @NotNull
    public SVNURL toSvnUrl() {
        return url;
    }

    @NotNull
    public SVNURL getLocation() {
        return url;
    }

    @NotNull
    public SVNURL getUrl() {
        return url;
    }

    /**
     * Locations are immutable, so the copy is the location itself.
     */
    @NotNull
    public RepositoryUrl copy() {
        return this;
    }

    @NotNull
    public String getProtocol() {
        return url.getProtocol();
    }

    @Nullable
    public String getHost() {
        String host = url.getHost();
        return host == null || host.isEmpty() ? null : host;
    }

    public int getPort() {
        return url.getPort();
    }

    /**
     * The decoded path.
     */
    @NotNull
    public String getPath() {
        return url.getPath();
    }

    /**
     * The user name given in the URL, or null.
     */
    @Nullable
    public String getUserName() {
        String userInfo = url.getUserInfo();
        if (userInfo == null) {
            return null;
        }
        int colon = userInfo.indexOf(':');
        return colon >= 0 ? userInfo.substring(0, colon) : userInfo;
    }

    /**
     * The user name of an svn+ssh URL; null for other protocols.
     */
    @Nullable
    public String getTunnelUserName() {
        return url.getProtocol().startsWith("svn+") ? getUserName() : null;
    }

    public boolean isLocal() {
        return "file".equals(url.getProtocol());
    }

    /**
     * Appends a decoded path, which may hold several segments, with or without a leading slash.
     */
    @NotNull
    @SneakyThrows
    public RepositoryUrl appendPath(@NotNull String path) {
        String trimmed = path.startsWith("/") ? PathUtils.stripLeadingSlash(path) : path;
        if (trimmed.isEmpty()) {
            return this;
        }
        try {
            return new RepositoryUrl(url.appendPath(trimmed, false));
        } catch (SVNException e) {
            throw GitSvnException.wrap(e);
        }
    }

    @NotNull
    public RepositoryUrl child(@NotNull String path) {
        return appendPath(path);
    }

    @NotNull
    public RepositoryUrl resolve(@NotNull String path, boolean uriEncoded) {
        return resolveChild(path, uriEncoded);
    }

    /**
     * The location of an SVN path below this repository root.
     */
    @NotNull
    public RepositoryUrl getRepositoryAt(@NotNull String svnPath, boolean uriEncoded) {
        return resolveChild(svnPath, uriEncoded);
    }

    /**
     * Appends a path given decoded, or URI-encoded when uriEncoded is set.
     */
    @NotNull
    @SneakyThrows
    public RepositoryUrl resolveChild(@NotNull String path, boolean uriEncoded) {
        if (!uriEncoded) {
            return appendPath(path);
        }
        String trimmed = PathUtils.stripLeadingSlash(path);
        if (trimmed.isEmpty()) {
            return this;
        }
        try {
            return new RepositoryUrl(url.appendPath(trimmed, true));
        } catch (SVNException e) {
            throw GitSvnException.wrap(e);
        }
    }

    @NotNull
    @SneakyThrows
    public RepositoryUrl getParent() {
        try {
            return new RepositoryUrl(url.removePathTail());
        } catch (SVNException e) {
            throw GitSvnException.wrap(e);
        }
    }

    /**
     * The same location with every escape in the path decoded and encoded again uniformly.
     */
    @NotNull
    @SneakyThrows
    public RepositoryUrl toUnescaped() {
        try {
            return new RepositoryUrl(SVNURL.parseURIDecoded(url.toDecodedString()));
        } catch (SVNException e) {
            throw GitSvnException.wrap(e);
        }
    }

    @NotNull
    @SneakyThrows
    private RepositoryUrl withServerOf(@NotNull RepositoryUrl other) {
        SVNURL server = other.url;
        try {
            return new RepositoryUrl(SVNURL.create(server.getProtocol(), server.getUserInfo(), server.getHost(),
                    server.hasPort() ? server.getPort() : -1, url.getPath(), false));
        } catch (SVNException e) {
            throw GitSvnException.wrap(e);
        }
    }

    private static boolean equalsIgnoreCase(@Nullable String a, @Nullable String b) {
        return a == null ? b == null || b.isEmpty() : a.equalsIgnoreCase(b);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RepositoryUrl && ((RepositoryUrl) obj).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
