/*
 * Adapts an SvnAuthCallback to SVNKit's ISVNAuthenticationManager. SVNKit asks for credentials
 * through getFirstAuthentication and getNextAuthentication; authenticate loads the callback's
 * credentials for the requested kind, wraps them in an SVNKit authentication object and records
 * the credentials and the location under that object. acknowledgeAuthentication later removes that
 * record and hands the credentials back to the callback's matching store call, with null for
 * success or an error text. Server certificates are judged by the callback through the trust
 * manager; the provider, trust acknowledgement and timeouts go to SVNKit's default manager.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationProvider;
import org.tmatesoft.svn.core.auth.ISVNProxyManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNPasswordAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSHAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSLAuthentication;
import org.tmatesoft.svn.core.auth.SVNUserNameAuthentication;
import org.tmatesoft.svn.core.internal.util.SVNSSLUtil;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * SVNKit's view of an SvnAuthCallback: credentials of each kind, the server certificate decision
 * and the proxy are asked from the callback, and every outcome is reported back to it. Timeouts
 * are SVNKit's defaults.
 */
final class SvnKitAuthenticationManager implements ISVNAuthenticationManager {
    @NotNull
    private final SvnAuthCallback callback;
    /** With root detection, credentials are asked and stored per server root instead of per URL. */
    private final boolean detectRepositoryRoots;
    /**
     * Only the calls this class does not answer itself are passed to this default manager.
     */
    @NotNull
    private final ISVNAuthenticationManager defaults = SVNWCUtil.createDefaultAuthenticationManager();
    /** The callback's handle of each authentication handed out, until it is acknowledged. */
    private final Map<SVNAuthentication, Object> handles = new IdentityHashMap<>();
    /** The URL each handed out authentication was asked for. */
    private final Map<SVNAuthentication, RepositoryUrl> urls = new IdentityHashMap<>();

    SvnKitAuthenticationManager(@NotNull SvnAuthCallback callback, boolean detectRepositoryRoots) {
        this.callback = callback;
        this.detectRepositoryRoots = detectRepositoryRoots;
    }

    @Override
    public void setAuthenticationProvider(ISVNAuthenticationProvider provider) {
        defaults.setAuthenticationProvider(provider);
    }

    @Override
    public ISVNProxyManager getProxyManager(SVNURL url) throws SVNException {
        // The question is asked per location, which is the server root when roots are detected;
        // any non-null answer hands the proxy details to SvnProxyAdapter for that same location.
        final RepositoryUrl location = toLocation(url);
        final String host = callback.getRealm(location);
        // No proxy host means a direct connection.
        if (host == null) {
            return null;
        }
        return new SvnProxyAdapter(callback, location);
    }

    @Override
    public TrustManager getTrustManager(SVNURL url) throws SVNException {
        final RepositoryUrl location = toLocation(url);
        final String realm = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort();
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The callback sees the whole chain and alone decides; a false answer aborts the
                // TLS handshake with one of the two exceptions below.
                if (!callback.acceptCertificate(location, realm, chain, null)) {
                    final String text = "The server certificate of " + realm + " was not accepted";
                    // the user's Reject ends the operation as cancelled (SVNKit's kind); with nobody to ask it fails
                    throw callback instanceof SvnAuthenticationManager && ((SvnAuthenticationManager) callback).interaction != null
                        ? new SVNSSLUtil.CertificateNotTrustedException(text, null) : new CertificateException(text);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // No issuers are offered, since acceptance rests on the callback rather than on a
                // list of trusted authorities.
                return new X509Certificate[0];
            }
        };
    }

    @Override
    public SVNAuthentication getFirstAuthentication(String kind, String realm, SVNURL url) throws SVNException {
        return authenticate(kind, realm, url, true);
    }

    @Override
    public SVNAuthentication getNextAuthentication(String kind, String realm, SVNURL url) throws SVNException {
        return authenticate(kind, realm, url, false);
    }

    @Override
    public void acknowledgeAuthentication(boolean accepted, String kind, String realm, SVNErrorMessage errorMessage,
                                          SVNAuthentication authentication) throws SVNException {
        // Both records are removed before anything else, so an acknowledged authentication leaves
        // no entry behind whatever the outcome.
        final Object handle = handles.remove(authentication);
        final RepositoryUrl location = urls.remove(authentication);
        // An authentication this manager did not hand out has no handle and is ignored.
        if (handle == null) {
            return;
        }
        // The callback takes a null message as success.
        final String message = accepted ? null : errorMessage != null ? errorMessage.getFullMessage() : "Authentication failed";
        // The handle's type picks the store call, matching what authenticate recorded for each
        // kind, and the location passed is the one the credentials were asked for.
        if (handle instanceof SslCredentials) {
            callback.storeSslCredentials(location, realm, (SslCredentials) handle, message);
        } else if (handle instanceof SshCredentials) {
            callback.storeSshCredentials(location, realm, (SshCredentials) handle, message);
        } else if (handle instanceof UserPassCredentials) {
            callback.storeUserPassCredentials(location, realm, (UserPassCredentials) handle, message);
        } else if (handle instanceof TunnelSpec) {
            callback.setTunnelSpec(location, (TunnelSpec) handle, message);
        }
    }

    @Override
    public void acknowledgeTrustManager(TrustManager manager) {
        defaults.acknowledgeTrustManager(manager);
    }

    @Override
    public boolean isAuthenticationForced() {
        return false;
    }

    @Override
    public int getReadTimeout(SVNRepository repository) {
        return defaults.getReadTimeout(repository);
    }

    @Override
    public int getConnectTimeout(SVNRepository repository) {
        return defaults.getConnectTimeout(repository);
    }

    /**
     * The first attempt may reuse stored credentials; later ones ask again. Null when the callback
     * has none of the kind; a login (user name and password) it does not give ends as cancelled.
     */
    @Nullable
    private SVNAuthentication authenticate(String kind, String realm, SVNURL url, boolean first) throws SVNException {
        // toLocation runs first, so loading here and storing in acknowledgeAuthentication use the
        // same location.
        final RepositoryUrl location = toLocation(url);
        final SVNAuthentication authentication;
        final Object handle;
        if (PASSWORD.equals(kind)) {
            final SslCredentials credentials = callback.loadSslCredentials(location, realm, first);
            if (credentials == null) {
                // the login question was cancelled: the operation ends as cancelled, as with SVNKit's own prompts
                throw new SVNCancelException(SVNErrorMessage.create(SVNErrorCode.CANCELLED, "authentication cancelled"));
            }
            handle = credentials;
            // Secrets become char arrays through toChars; a missing password or passphrase stays
            // null.
            authentication = SVNPasswordAuthentication.newInstance(credentials.getUserName(),
                toChars(credentials.getPassword()), false, url, false);
        } else if (SSH.equals(kind)) {
            final SshCredentials credentials = callback.loadSshCredentials(location, realm, first);
            // The handle is kept even when the credentials are neither kind below, but then no
            // authentication is made and nothing is recorded.
            handle = credentials;
            if (credentials instanceof SshKeyCredentials) {
                final SshKeyCredentials key = (SshKeyCredentials) credentials;
                // The port is taken from the URL being opened.
                authentication = SVNSSHAuthentication.newInstance(key.getUserName(), key.getKeyFile(),
                    toChars(key.getPassphrase()), url.getPort(), false, url, false);
            } else if (credentials instanceof SshPasswordCredentials) {
                authentication = SVNSSHAuthentication.newInstance(credentials.getUserName(),
                    toChars(((SshPasswordCredentials) credentials).getPassword()), url.getPort(), false, url, false);
            } else {
                authentication = null;
            }
        } else if (SSL.equals(kind)) {
            final UserPassCredentials credentials = callback.loadUserPassCredentials(location, realm, first);
            handle = credentials;
            authentication = credentials == null ? null : SVNSSLAuthentication.newInstance(credentials.getCertificateFile(),
                toChars(credentials.getPassword()), false, url, false);
        } else if (USERNAME.equals(kind)) {
            // The flag is the inverse of first: the first attempt passes false, every later one
            // true.
            final TunnelSpec spec = callback.getTunnelSpec(location, !first);
            handle = spec;
            authentication = spec == null ? null : SVNUserNameAuthentication.newInstance(spec.getUserName(), false, url, false);
        } else {
            // Any other kind yields null, so SVNKit gets no credentials of that kind.
            handle = null;
            authentication = null;
        }
        // Only returned authentications are recorded; the maps compare by identity, so two equal
        // authentications stay apart until each is acknowledged.
        if (authentication != null) {
            handles.put(authentication, handle);
            urls.put(authentication, location);
        }
        return authentication;
    }

    @NotNull
    private RepositoryUrl toLocation(@NotNull SVNURL url) throws SVNException {
        // With root detection the path is dropped, so URLs with paths /repo/trunk and /repo/tags/x
        // on one host and port both become that host and port with an empty path, one location for
        // the callback.
        return RepositoryUrl.of(detectRepositoryRoots ? url.setPath("", false) : url);
    }

    @Nullable
    private static char[] toChars(@Nullable String secret) {
        return secret != null ? secret.toCharArray() : null;
    }
}
