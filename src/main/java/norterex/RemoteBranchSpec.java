/*
 * Describes a branch on a remote repository, with optional URLs and an optional fetch ref, and
 * finds the configured remote that matches it. A remote matches when one of the URL pairs from
 * collectByProtocol passes urlsMatch and both URLs end in the same repository name.
 * findMatchingRef turns that remote into a remote ref for the spec's branch. Equality and hash
 * cover all four fields.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteBranchSpec {
    private final GitRef fetchRef;
    private final RemoteRepo remote;
    private final RemoteUrls url;
    private final GitRef ref;

    /**
     * Returns null when the spec has no URLs or nothing matches. When several pairs match, the
     * first in the order collectByProtocol gives wins.
     */
    @Nullable
    public static ExcludedRef findMatch(@NotNull RemoteBranchSpec spec, @NotNull RepositoryConfig config) {
        RemoteUrls urls = spec.url;
        if (urls == null) {
            return null;
        } else {
            for (ControlPair pair : (List<ControlPair>) RemoteUrls.collectByProtocol(urls, config)) {
                ExcludedRef remote = (ExcludedRef) pair.first;
                RemoteUri uri = remote.getUrl();
                RemoteUri remoteUrl = (RemoteUri) pair.second;
                // Two URLs that pass urlsMatch but end in different repository names are not a
                // match.
                if (HostedRepositories.urlsMatch(uri, remoteUrl, true) && Objects.equals(repoName(uri), repoName(remoteUrl))) {
                    return remote;
                }
            }

            return null;
        }
    }

    @Nullable
    public static GitRef findMatchingRef(@NotNull RemoteBranchSpec spec, @NotNull RepositoryConfig config) {
        ExcludedRef remote = findMatch(spec, config);
        return remote == null ? null : GitRef.remote(remote.getName(), spec.getRef().getBranchName());
    }

    protected RemoteBranchSpec(@NotNull RemoteRepo remote, @Nullable RemoteUrls url, @NotNull GitRef ref, @Nullable GitRef fetchRef) {
        // The ref must be a branch; url and fetchRef may be null, which toString, hashCode and
        // equals allow for.
        Assertions.check(ref.isBranch());
        this.remote = remote;
        this.url = url;
        this.ref = ref;
        this.fetchRef = fetchRef;
    }

    @Override
    public String toString() {
        return this.remote + " (url=" + this.url + ";ref=" + this.ref + ";fetchRef=" + this.fetchRef + ")";
    }

    @Override
    public int hashCode() {
        // A null field adds 0, so specs that are equal under equals also hash alike.
        return this.remote.hashCode() ^ (this.url != null ? this.url.hashCode() : 0) ^ this.ref.hashCode() ^ (this.fetchRef != null ? this.fetchRef.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        // Comparing exact classes keeps a RemoteBranchSpec from equalling an ExtendedRemoteSpec with
        // the same fields.
        if (other != null && other.getClass() == this.getClass()) {
            RemoteBranchSpec rs = (RemoteBranchSpec) other;
            return Objects.equals(this.remote, rs.remote) && Objects.equals(this.url, rs.url) && Objects.equals(this.ref, rs.ref) && Objects.equals(this.fetchRef, rs.fetchRef);
        } else {
            return false;
        }
    }

    @NotNull
    public final RemoteRepo getRemote() {
        return this.remote;
    }

    @Nullable
    public final RemoteUrls getUrl() {
        return this.url;
    }

    @NotNull
    public final GitRef getRef() {
        return this.ref;
    }

    @Nullable
    public final GitRef getFetchRef() {
        return this.fetchRef;
    }

    /**
     * Lower-cased last two path segments of the URL, without a leading slash or a trailing ".git".
     */
    @NotNull
    private static String repoName(@NotNull RemoteUri url) {
        String path = url.getPath(false).toLowerCase();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // Keeps everything after the second-last slash. For example, "/a/Team/Proj.git" becomes
        // "a/team/proj.git", with slash 6 and subStart 1, giving "team/proj.git" and then
        // "team/proj". A single segment such as "proj.git" stays whole and becomes "proj".
        int slash = path.lastIndexOf("/");
        if (slash >= 0) {
            int subStart = path.lastIndexOf("/", slash - 1);
            if (subStart >= 0) {
                path = path.substring(subStart + 1);
            }
        }

        if (path.endsWith(".git")) {
            path = path.substring(0, path.length() - 4);
        }

        return path;
    }
}
