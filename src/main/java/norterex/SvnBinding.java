/*
 * Immutable Subversion binding that keeps the repository string and optional translation root as
 * configured, alongside the URLs derived from them. create resolves the repository against the
 * work tree into a base URL, then appends the root to get the URL returned by getUrl and
 * getEffectiveUrl.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class SvnBinding implements RootLocator {

    @NotNull
    public static SvnBinding create(@NotNull File workDir, @NotNull String url, @Nullable String root) {
        // For example, repository "../svn" with work tree /w/proj resolves to the canonical
        // /w/svn, and root "trunk" then gives a URL for /w/svn/trunk.
        RepositoryUrl baseUrl = RepositoryUrl.of(resolvePath(workDir, url));
        RepositoryUrl effectiveUrl = resolveUrl(baseUrl, root);
        return new SvnBinding(effectiveUrl, baseUrl, url, root);
    }

    @NotNull
    private static RepositoryUrl resolveUrl(@NotNull RepositoryUrl baseUrl, @Nullable String rootUrl) {
        return rootUrl == null ? baseUrl : baseUrl.appendPath(rootUrl);
    }

    private SvnBinding(@NotNull RepositoryUrl url, @NotNull RepositoryUrl baseUrl, @NotNull String repository, @Nullable String translationRoot) {
        this.url = url;
        this.baseUrl = baseUrl;
        this.repository = repository;
        this.translationRoot = translationRoot;
    }

    @NotNull
    @Override
    public RepositoryUrl getUrl() {
        return url;
    }

    @NotNull
    @Override
    public RepositoryUrl getEffectiveUrl() {
        return getUrl();
    }

    @Override
    @Nullable
    public RepositoryUrl getBaseUrl() {
        return baseUrl;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @NotNull
    public String getRepository() {
        return repository;
    }

    @Nullable
    public String getTranslationRoot() {
        return translationRoot;
    }

    @NotNull
    @SneakyThrows
    private static File resolvePath(@NotNull File workDir, @NotNull String url) {
        // Absolute paths are used as given, without canonicalising. Relative ones are resolved
        // against workDir, and an IOException from canonicalising is wrapped in
        // CommitWalkException.
        if (SVNPathUtil.isAbsolute(url)) {
            return new File(url);
        }
        File p;
        try {
            p = new File(workDir, url).getCanonicalFile();
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
        return p;
    }

    @NotNull
    private final RepositoryUrl url;
    @NotNull
    private final RepositoryUrl baseUrl;
    /**
     * Raw config values, which ConfigBindingStore writes back unchanged.
     */
    private final String repository;
    private final String translationRoot;
}
