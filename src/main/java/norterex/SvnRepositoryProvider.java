package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepository;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNTunnelProvider;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.DefaultSVNRepositoryPool;
import org.tmatesoft.svn.core.wc.ISVNRepositoryPool;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.util.SVNDebugLog;

public class SvnRepositoryProvider {
  /**
   * Detection stays on unless the system property is set to "true", because Boolean.getBoolean is
   * false for absent or other values.
   */
  private final static boolean detectRepositoryRoots = !Boolean.getBoolean("svngitkit.dont-detect-repository-roots-for-authentication");
  private final ISVNRepositoryPool repositoryPool;

  static {
    DAVRepository.setRedirectsEnabled(false);
    SVNRepositoryFactoryImpl.setup(new SvnConnectorFactory());
  }

  public static SvnRepositoryProvider create(SvnAuthCallback callback) {
    ISVNAuthenticationManager authenticationManager = createAuthenticationManager(callback);
    // Without a callback no tunnel provider is passed to the pool.
    ISVNTunnelProvider iTunnelProvider = callback != null ? callback.getTunnelProvider() : null;
    DefaultSVNRepositoryPool p = new DefaultSVNRepositoryPool(authenticationManager, iTunnelProvider);
    p.setDebugLog(SVNDebugLog.getDefaultLog());
    return new SvnRepositoryProvider(p);
  }

  public SvnRepositoryProvider(ISVNRepositoryPool repositoryPool) {
    this.repositoryPool = repositoryPool;
  }

  @SneakyThrows
  public SVNRepository createRepository(@NotNull RepositoryUrl url, boolean keepConnection) {
    try {
      return repositoryPool.createRepository(url.toSvnUrl(), keepConnection);
    } catch (SVNException e) {
      // @SneakyThrows lets the wrapped exception escape without a throws clause.
      throw GitSvnException.wrap(e);
    }
  }

  public void dispose() {
    // Repositories obtained from this provider should not be used after this call.
    repositoryPool.dispose();
  }

  public ISVNRepositoryPool getRepositoryPool() {
    return repositoryPool;
  }

  @NotNull
  private static ISVNAuthenticationManager createAuthenticationManager(@Nullable SvnAuthCallback callback) {
    if (callback != null) {
      return new SvnKitAuthenticationManager(callback, detectRepositoryRoots);
    }
    // With no callback, SVNKit's default authentication manager is used, and the repository-root
    // detection flag plays no part.
    ISVNAuthenticationManager manager = SVNWCUtil.createDefaultAuthenticationManager();

    return manager;
  }

}
