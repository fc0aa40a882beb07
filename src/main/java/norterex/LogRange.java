/*
 * Immutable value pairing a repository URL with a revision, built only through the two factories.
 * The three URL getters all return the same url, and the three revision getters the same revision.
 * Equality, hash and text form all cover both parts.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An SVN location: a URL and the revision it is read at (-1 for the latest).
 */
public final class LogRange {
    @NotNull
    private final RepositoryUrl url;
    private final long revision;

    private LogRange(@NotNull RepositoryUrl url, long revision) {
        this.url = url;
        this.revision = revision;
    }

    @NotNull
    public static LogRange of(@NotNull RepositoryUrl url) {
        // Same as of(url, -1), so both forms compare equal.
        return new LogRange(url, -1);
    }

    @NotNull
    public static LogRange of(@NotNull RepositoryUrl url, long revision) {
        return new LogRange(url, revision);
    }

    @NotNull
    public RepositoryUrl getUrl() {
        return url;
    }

    @NotNull
    public RepositoryUrl getSvnPath() {
        return url;
    }

    /** The revision, -1 for the latest. */
    public long getRevision() {
        return revision;
    }

    public long getRange() {
        return revision;
    }

    public long getSpec() {
        return revision;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LogRange)) {
            return false;
        }
        final LogRange other = (LogRange) obj;
        // Two ranges are equal only when both the revision and the URL match.
        return revision == other.revision && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, revision);
    }

    @Override
    public String toString() {
        // Any negative revision prints as the bare URL, not only -1. Revision 0 gives url@0 and
        // revision 12 gives url@12.
        return revision >= 0 ? url + "@" + revision : url.toString();
    }
}
