/*
 * Builds the SSH credential dialog only when the AuthTask base shows it. The host comes from the
 * repository URL, and the manager supplies preferences, the registry, its password store and the
 * dialog parent.
 */
package norterex;

import com.miratra.dvcs.transport.ssh.SshCredential;
import com.miratra.dvcs.transport.ssh.SshCredentialDialog;
import org.jetbrains.annotations.NotNull;

class SshConnectTask extends AuthTask<SshCredentialDialog> {
    final RepositoryUrl url;
    final String userName;
    final String realm;
    final SshCredential sshConnection;
    final SvnAuthenticationManager outer;

    /**
     * loadSshCredentials passes the stored or URL user name, and in the realm slot the error text
     * recorded after the last failed SSH attempt, or null.
     */
    SshConnectTask(SvnAuthenticationManager svnAuth, RepositoryUrl url, String userName, String realm, SshCredential sshConnection) {
        this.outer = svnAuth;
        this.url = url;
        this.userName = userName;
        this.realm = realm;
        this.sshConnection = sshConnection;
    }

    @Override
    @NotNull
    protected SshCredentialDialog createDialog() {
        // A URL without a host fails this assertion before any dialog is created.
        return new SshCredentialDialog(Assertions.assertNotNull(this.url.getHost()), this.userName, this.realm, this.sshConnection, this.outer.preferences, this.outer.repositoryStore, this.outer.repositoryStore.getPasswordStore(), this.outer.interaction);
    }
}
