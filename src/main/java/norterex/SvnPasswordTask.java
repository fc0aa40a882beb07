/*
 * Builds the SVN client certificate page only when the AuthTask base shows it, passing the URL as
 * a string. loadUserPassCredentials puts the error text from the last failed certificate attempt
 * for the realm into the userName slot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SvnPasswordTask extends AuthTask<SvnClientCertificatePage> {
    final RepositoryUrl url;
    final String userName;
    final String realm;
    final Realm handle;
    final SvnAuthenticationManager outer;

    SvnPasswordTask(SvnAuthenticationManager svnAuth, RepositoryUrl url, String userName, String realm, Realm handle) {
        this.outer = svnAuth;
        this.url = url;
        this.userName = userName;
        this.realm = realm;
        this.handle = handle;
    }

    @Override
    @NotNull
    protected SvnClientCertificatePage createDialog() {
        return new SvnClientCertificatePage(this.url.toString(), this.userName, this.realm, this.handle, this.outer.preferences, this.outer.repositoryStore, this.outer.interaction);
    }
}
