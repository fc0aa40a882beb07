/*
 * Builds the SVN username and password page only when the AuthTask base asks for it. The
 * constructor just captures the URL, the two strings and any stored credentials, plus the manager
 * whose preferences, password store and dialog parent the page also needs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CredentialsRequestTask extends AuthTask<SvnCredentialsPage> {
    final RepositoryUrl url;
    final String userName;
    final String realm;
    final SvnStoredCredentials credentials;
    final SvnAuthenticationManager outer;

    /**
     * SvnAuthenticationManager.loadSslCredentials passes, in the userName slot, the error text it
     * had recorded for the realm after the last failed attempt, or null.
     */
    CredentialsRequestTask(SvnAuthenticationManager svnAuth, RepositoryUrl url, String userName, String realm, SvnStoredCredentials credentials) {
        this.outer = svnAuth;
        this.url = url;
        this.userName = userName;
        this.realm = realm;
        this.credentials = credentials;
    }

    @Override
    @NotNull
    protected SvnCredentialsPage createDialog() {
        return new SvnCredentialsPage(this.url, this.userName, this.realm, this.credentials, this.outer.preferences, this.outer.repositoryStore.getPasswordStore(), this.outer.interaction);
    }
}
