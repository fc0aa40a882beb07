/*
 * Parses a remote location once into scheme, user info, host, port, path and query/fragment
 * suffix, and builds URL strings back from these parts. parse picks the form: a valid scheme
 * before "://" gives a URL, a leading "/", "\", "." or drive letter gives a local path, a colon
 * before any slash gives the scp-like form, and anything else is a local path. resolve, withPath
 * and, for roots with a host, resolveRelative go through withPathString, which copies every part
 * but the path and renders a new raw string that keeps the password. equals and hashCode compare
 * the parsed parts, not the raw text.
 */
package norterex;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The location of a remote repository as Git takes it: a URL ("https://user@host:8443/a/b.git"),
 * the scp-like form ("git@host:a/b.git") or a local path. Immutable.
 */
public final class RemoteUri {

    /**
     * The trimmed input, or for a URI made by withPathString the string built from its parts;
     * toUrlString(true) and toString return it as is.
     */
    @NotNull private final String raw;
    @Nullable private final String scheme;
    @Nullable private final String userInfo;
    @Nullable private final String host;
    /**
     * -1 when the text names no port.
     */
    private final int port;
    /**
     * For a URL, the text from the first '/' after the authority up to the suffix, or empty; for
     * the scp-like form, the text after the first colon; for a local path, the whole text.
     */
    @NotNull private final String path;
    @NotNull private final String suffix;
    private final boolean authority; // "scheme://host" form
    private final boolean local;

    private RemoteUri(@NotNull String raw, @Nullable String scheme, @Nullable String userInfo, @Nullable String host, int port,
                      @NotNull String path, @NotNull String suffix, boolean authority, boolean local) {
        this.raw = raw;
        this.scheme = scheme;
        this.userInfo = userInfo;
        this.host = host;
        this.port = port;
        this.path = path;
        this.suffix = suffix;
        this.authority = authority;
        this.local = local;
    }

    @NotNull
    public static RemoteUri parse(@NotNull String text) {
        String s = text.trim();
        // Text is read as a URL only when its part before the first "://" is a valid scheme; all
        // other text tries the local and scp-like forms below.
        int sep = s.indexOf("://");
        if (sep > 0 && isScheme(s.substring(0, sep))) {
            String scheme = s.substring(0, sep);
            String rest = s.substring(sep + 3);
            String suffix = "";
            // Query and fragment are split off first, so a '/' or '@' inside them cannot move the
            // authority or path boundaries.
            int q = indexOfAny(rest, "?#");
            if (q >= 0) {
                suffix = rest.substring(q);
                rest = rest.substring(0, q);
            }
            int slash = rest.indexOf('/');
            String auth = slash >= 0 ? rest.substring(0, slash) : rest;
            String path = slash >= 0 ? rest.substring(slash) : "";
            String userInfo = null;
            // The last '@' ends the user info, so "a@b:pw@host" gives user info "a@b:pw" and host
            // "host".
            int at = auth.lastIndexOf('@');
            if (at >= 0) {
                userInfo = auth.substring(0, at);
                auth = auth.substring(at + 1);
            }
            int port = -1;
            // A bracketed IPv6 host such as "[::1]:8080" has colons of its own, so only a colon
            // after ']' can start the port; otherwise the last colon does.
            int colon = auth.startsWith("[") ? auth.indexOf(':', auth.indexOf(']')) : auth.lastIndexOf(':');
            if (colon >= 0) {
                try {
                    port = Integer.parseInt(auth.substring(colon + 1));
                    auth = auth.substring(0, colon);
                } catch (NumberFormatException ignored) {
                    // not a port, keep it in the host
                }
            }
            boolean file = "file".equalsIgnoreCase(scheme);
            return new RemoteUri(s, scheme, userInfo, auth.isEmpty() ? null : auth, port, path, suffix, true, file);
        }

        // Local paths are tested first, so a Windows drive such as "C:\repo" is not read as host
        // "C" in the scp-like form.
        if (!isLocalPath(s)) {
            // scp-like: [user@]host:path
            int colon = s.indexOf(':');
            int slash = s.indexOf('/');
            // Requiring the colon before any slash keeps "dir/a:b" local; "git@host:a/b.git" gives
            // user info "git", host "host" and path "a/b.git".
            if (colon > 0 && (slash < 0 || colon < slash)) {
                String auth = s.substring(0, colon);
                String userInfo = null;
                int at = auth.lastIndexOf('@');
                if (at >= 0) {
                    userInfo = auth.substring(0, at);
                    auth = auth.substring(at + 1);
                }
                return new RemoteUri(s, null, userInfo, auth, -1, s.substring(colon + 1), "", false, false);
            }
        }
        // The whole text becomes the path with no scheme, so build returns it unchanged.
        return new RemoteUri(s, null, null, null, -1, s, "", false, true);
    }

    @NotNull
    public static RemoteUri of(@NotNull String text) {
        return parse(text);
    }

    @NotNull
    public static RemoteUri fromString(@NotNull String text) {
        return parse(text);
    }

    @NotNull
    public static RemoteUri fromPath(@NotNull Path path) {
        String s = path.toString();
        return new RemoteUri(s, null, null, null, -1, s, "", false, true);
    }

    /**
     * The URI with the given path appended to its own path.
     */
    @NotNull
    public static RemoteUri resolve(@NotNull RemoteUri base, @NotNull RepoPath path) {
        String own = base.path;
        // Trailing slashes are dropped so that exactly one '/' joins the parts: base path "/team/"
        // and "app" give "/team/app", and an empty base path gives "/app".
        while (own.endsWith("/")) {
            own = own.substring(0, own.length() - 1);
        }
        return withPathString(base, own + "/" + path.getNativePath());
    }

    @NotNull
    public static RemoteUri of(@NotNull RemoteUri base, @NotNull RepoPath path) {
        return resolve(base, path);
    }

    @NotNull
    public static RemoteUri resolvePath(@NotNull RemoteUri base, @NotNull RepoPath path) {
        return resolve(base, path);
    }

    /**
     * The URI with its path replaced by the given one.
     */
    @NotNull
    public static RemoteUri withPath(@NotNull RemoteUri base, @NotNull RepoPath path) {
        // The new path always starts with '/', also for the scp-like form, which then renders as
        // "host:/x".
        return withPathString(base, "/" + path.getNativePath());
    }

    /**
     * Resolves a relative submodule URL ("../lib.git", "./sub") against the root URL the way Git
     * does; null if the URL is not relative or climbs above the root.
     */
    @Nullable
    public static String resolveRelative(@NotNull RemoteUri relative, @NotNull RemoteUri root) {
        String rel = relative.raw;
        // Only raw text starting with "./" or "../" counts as relative; parse keeps such text
        // whole as a local path.
        if (!rel.startsWith("./") && !rel.startsWith("../")) {
            return null;
        }
        String base = root.path;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (true) {
            if (rel.startsWith("./")) {
                rel = rel.substring(2);
            } else if (rel.startsWith("../")) {
                int slash = base.lastIndexOf('/');
                // A base without '/' loses its only segment once; a further "../" on the then
                // empty base returns null, as does any "../" on an empty root path.
                if (slash < 0) {
                    if (base.isEmpty()) {
                        return null;
                    }
                    base = "";
                } else {
                    base = base.substring(0, slash);
                }
                rel = rel.substring(3);
            } else {
                break;
            }
        }
        String resolvedPath = base.isEmpty() ? rel : base + "/" + rel;
        if (root.local || root.host == null) {
            return resolvedPath;
        }
        // A URL needs a '/' between host and path, while the scp-like form joins them with ':'
        // alone, so the slash is added only for URL roots; the result keeps any password of the
        // root.
        return withPathString(root, resolvedPath.startsWith("/") || !root.authority ? resolvedPath : "/" + resolvedPath).toUrlString(true);
    }

    @NotNull
    private static RemoteUri withPathString(@NotNull RemoteUri base, @NotNull String path) {
        // This first instance exists only to render the parts through build(true); the second
        // stores that rendering as raw, so toUrlString(true) and toString show the new path.
        RemoteUri built = new RemoteUri("", base.scheme, base.userInfo, base.host, base.port, path, base.suffix, base.authority, base.local);
        return new RemoteUri(built.build(true), base.scheme, base.userInfo, base.host, base.port, path, base.suffix, base.authority, base.local);
    }

    @Nullable
    public String getScheme() {
        return scheme;
    }

    @Nullable
    public String getProtocol() {
        return getScheme();
    }

    @Nullable
    public String getHost() {
        return getHost(false);
    }

    /**
     * The host name, followed by ":port" when asked for and the URL names a port.
     */
    @Nullable
    public String getHost(boolean withPort) {
        if (host == null) {
            return null;
        }
        return withPort && port >= 0 ? host + ":" + port : host;
    }

    /**
     * Whether the URI is an http(s) URL, whose port tells web servers apart; an ssh:// or scp-like
     * URI names no web port.
     */
    public boolean isWeb() {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Whether the URI has a URL authority ("scheme://host"); the scp-like form has none.
     */
    public boolean hasHost() {
        return authority && host != null;
    }

    @Nullable
    public String getUserInfo() {
        return userInfo;
    }

    @Nullable
    public String getUser() {
        if (userInfo == null) {
            return null;
        }
        // The user is the text before the first ':' of the user info; "user:pw" gives "user".
        int colon = userInfo.indexOf(':');
        return colon >= 0 ? userInfo.substring(0, colon) : userInfo;
    }

    @NotNull
    public String getPath() {
        return getPath(false);
    }

    @NotNull
    public String getPath(boolean decode) {
        return decode ? decode(path) : path;
    }

    /**
     * The path as a repository path without outer slashes and a trailing ".git", e.g. "team/app";
     * null when the path is empty.
     */
    @Nullable
    public RepoPath getRepoPath() {
        // Backslashes become '/', the outer slashes go, and then one ".git" is cut off:
        // "/team/app.git/" gives "team/app", and "/" or "" gives null.
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.endsWith(".git")) {
            p = p.substring(0, p.length() - ".git".length());
        }
        return p.isEmpty() ? null : RepoPath.fromRelative(p);
    }

    /**
     * The part after "scheme://" up to the query ("user:pw@host:port/path"); null for the
     * scp-like form and local paths.
     */
    @Nullable
    public String getUrl(boolean decode) {
        if (!authority) {
            return null;
        }
        String s = build(true);
        String rest = s.substring(s.indexOf("://") + 3);
        rest = rest.substring(0, rest.length() - suffix.length());
        return decode ? decode(rest) : rest;
    }

    /**
     * The query and fragment of a URL ("?a=b#c"), "" if there are none.
     */
    @NotNull
    public String getSuffix() {
        return suffix;
    }

    public boolean isLocal() {
        return local;
    }

    @NotNull
    public String getRawString() {
        return raw;
    }

    /**
     * The URI as Git takes it; a password in the user info is left out unless asked for.
     */
    @NotNull
    public String toUrlString(boolean withPassword) {
        // With the password, the stored raw text is returned as it is; without it, build(false)
        // renders the parts with only the user before '@'.
        return withPassword ? raw : build(false);
    }

    /**
     * As {@link #toUrlString(boolean)}, but a local "file:" URL shows as its path.
     */
    @NotNull
    public String toDisplayString(boolean withPassword) {
        if (local && scheme != null) {
            return decode(path);
        }
        return toUrlString(withPassword);
    }

    @NotNull
    public String format(boolean withPassword) {
        return toUrlString(withPassword);
    }

    @NotNull
    public String asString(boolean withPassword) {
        return toUrlString(withPassword);
    }

    @NotNull
    private String build(boolean withPassword) {
        if (local && scheme == null) {
            return path;
        }
        StringBuilder sb = new StringBuilder();
        if (authority) {
            sb.append(scheme).append("://");
        }
        if (userInfo != null) {
            sb.append(withPassword ? userInfo : getUser()).append('@');
        }
        if (host != null) {
            sb.append(host);
        }
        if (authority) {
            if (port >= 0) {
                sb.append(':').append(port);
            }
        } else {
            sb.append(':');
        }
        sb.append(path).append(suffix);
        return sb.toString();
    }

    @NotNull
    private static String decode(@NotNull String s) {
        try {
            // '+' is escaped first so that URLDecoder, which reads '+' as a space, keeps it;
            // malformed '%' escapes raise IllegalArgumentException, and the text is then returned
            // undecoded.
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static boolean isScheme(@NotNull String s) {
        if (s.isEmpty() || !Character.isLetter(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
                return false;
            }
        }
        return true;
    }

    private static boolean isLocalPath(@NotNull String s) {
        // A leading '.' covers the "./" and "../" forms that resolveRelative reads from raw.
        if (s.startsWith("/") || s.startsWith("\\") || s.startsWith(".")) {
            return true;
        }
        // "C:\dir" or "C:/dir"
        return s.length() >= 2 && s.charAt(1) == ':' && Character.isLetter(s.charAt(0))
               && (s.length() == 2 || s.charAt(2) == '\\' || s.charAt(2) == '/');
    }

    private static int indexOfAny(@NotNull String s, @NotNull String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoteUri)) {
            return false;
        }
        RemoteUri other = (RemoteUri) o;
        return Objects.equals(normalizedScheme(), other.normalizedScheme()) && Objects.equals(userInfo, other.userInfo)
               && Objects.equals(host != null ? host.toLowerCase(Locale.ROOT) : null, other.host != null ? other.host.toLowerCase(Locale.ROOT) : null)
               && port == other.port && path.equals(other.path) && suffix.equals(other.suffix) && local == other.local;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, lowercased in the same way, so equal
        // URIs hash alike.
        return Objects.hash(normalizedScheme(), userInfo, host != null ? host.toLowerCase(Locale.ROOT) : null, port, path, suffix);
    }

    @Nullable
    private String normalizedScheme() {
        return scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
    }

    @Override
    public String toString() {
        return raw;
    }
}
