/*
 * Determines an SVN repository URL and a fallback URL for a Git SVN repository. Each getter calls
 * ensureResolved, which runs resolve unless the resolved flag is set. With no remotes in the
 * remote config, resolve reads the Git config's single remote URL and resolves its base through
 * the INITIAL layout. Otherwise it fetches the history at pathMatcher and resolves from that
 * session's settings.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnRemoteResolver {
    
    private final GitSvnRepository repositoryConfig;
    /**
     * Defaults to Branch.HEAD; resolveFromRepository turns it into the commit whose history is
     * fetched.
     */
    private final Branch pathMatcher;
    private RepositoryUrl repository;
    private RepositoryUrl fallbackRepository;
    private boolean resolved;
    private boolean strictMode;
    
    public SvnRemoteResolver(GitSvnRepository repositoryConfig, boolean strictMode) {
        this(repositoryConfig, Branch.HEAD, strictMode);
    }
    
    public SvnRemoteResolver(GitSvnRepository repositoryConfig, Branch pathMatcher, boolean strictMode) {
        this.repositoryConfig = repositoryConfig;
        this.strictMode = strictMode;
        this.strictMode = strictMode;
        this.resolved = false;
        this.pathMatcher = pathMatcher;
    }
    
    @Nullable
    public RepositoryUrl getRepository() {
        this.ensureResolved();
        return this.repository;
    }
    
    @Nullable
    public RepositoryUrl getFallbackRepository() {
        this.ensureResolved();
        return this.fallbackRepository;
    }
    
    private void ensureResolved() {
        if (this.resolved) {
            return;
        }
        
        this.resolve();
    }
    
    private void resolve() {
        if (this.repositoryConfig.getRemoteConfig().getRemotes().size() == 0) {
            this.resolveFromConfig();
        } else {
            this.resolveFromRepository();
        }
    }
    
    /**
     * A CommitWalkException while resolving the base leaves fallbackRepository null but keeps
     * repository.
     */
    private void resolveFromConfig() {
        this.repository = this.findRemoteUrl();
        
        try {
            this.fallbackRepository = this.resolveBase(this.repository);
        } catch (CommitWalkException exception) {
            this.fallbackRepository = null;
        }
    }
    
    @Nullable
    private RepositoryUrl findRemoteUrl() {
        // Only a config with exactly one remote subsection yields a URL; zero or several give
        // null, as does a remote with no url key.
        final Set remoteSet = this.repositoryConfig.getGitConfig().getSubsections("remote");
        String remoteUrl;
        if (this.hasSingleRemote(remoteSet)) {
            final String singleRemote = this.getSingleRemote(remoteSet);
            remoteUrl = this.repositoryConfig.getGitConfig().getString("remote", singleRemote, "url");
            if (remoteUrl == null) {
                return null;
            }
            
            return this.toRepositoryUrl(remoteUrl);
        } else {
            return null;
        }
    }
    
    @NotNull
    private String getSingleRemote(@NotNull Collection<String> remoteNames) {
        final Iterator values = remoteNames.iterator();
        Checks.check(values.hasNext());
        return (String) values.next();
    }
    
    private boolean hasSingleRemote(Collection<String> remoteNames) {
        return remoteNames.size() == 1;
    }
    
    @Nullable
    private RepositoryUrl toRepositoryUrl(@NotNull String remote) {
        if (this.isSshUrl(remote)) {
            return RepositoryUrl.fromString("svn+" + remote);
        } else {
            return this.isHttpUrl(remote) ? RepositoryUrl.fromString(remote) : null;
        }
    }
    
    private boolean isHttpUrl(@NotNull String remote) {
        return remote.startsWith("http://") || remote.startsWith("https://");
    }
    
    private boolean isSshUrl(@NotNull String remote) {
        return remote.startsWith("ssh://");
    }
    
    private void resolveFromRepository() {
        GitObjectId refId = this.repositoryConfig.resolveCommitId(this.pathMatcher);
        FetchSession session = this.repositoryConfig.getObjectHistory(refId);
        // The session is fetched before its settings and remote URL are read.
        session.fetch();
        SvnRemoteSettings settings = session.getSettings();
        this.repository = session.getRemoteUrl();
        this.fallbackRepository = this.resolveFetch(settings);
    }
    
    @Nullable
    private RepositoryUrl resolveFetch(@NotNull SvnRemoteSettings settings) {
        // Differs from resolveBase by using the fetched settings and passing true as the first
        // resolveRoot argument.
        final SvnRemote context = this.repositoryConfig.createRemoteContext(settings);
        return context.resolveRoot(true, this.strictMode);
    }
    
    @Nullable
    private RepositoryUrl resolveBase(@Nullable RepositoryUrl repository) {
        if (repository == null) {
            return null;
        }
        
        // Wraps the single URL in settings with the default remote name and the INITIAL layout,
        // whose only binding is GIT_SVN_REF.
        final SvnRemoteSettings settings = new SvnRemoteSettings(RemoteName.DEFAULT, repository, SvnBranchLayout.INITIAL, null, null, false);
        final SvnRemote context = this.repositoryConfig.createRemoteContext(settings);
        return context.resolveRoot(false, this.strictMode);
    }
}
