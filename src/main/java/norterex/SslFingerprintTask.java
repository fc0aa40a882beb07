/*
 * Builds the dialog that asks the user to confirm a server certificate fingerprint. Wording,
 * dialog id and warning flag depend on whether an earlier fingerprint was stored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SslFingerprintTask extends AuthTask<Dialog> {
    final FingerprintRealm oldFingerprint;
    final RepositoryUrl url;
    final FingerprintRealm newFingerprint;
    final SvnAuthenticationManager outer;

    /**
     * oldFingerprint is whatever acceptCertificate found under the realm or URL key, or null. Its
     * fingerprint may differ from newFingerprint.
     */
    SslFingerprintTask(SvnAuthenticationManager svnAuth, FingerprintRealm oldFingerprint, RepositoryUrl url, FingerprintRealm newFingerprint) {
        this.outer = svnAuth;
        this.oldFingerprint = oldFingerprint;
        this.url = url;
        this.newFingerprint = newFingerprint;
    }

    @Override
    @NotNull
    protected Dialog createDialog() {
        // With no old entry the dialog asks about a new fingerprint and passes false. With one, it
        // warns about a change and passes true. Both show the new fingerprint.
        return this.oldFingerprint == null ? new CertificateAcceptDialog("sgSvnSslFingerprintNew", "Is the following server fingerprint correct?", "When in doubt, contact your server administrator.", false, this.url, this.newFingerprint, this.outer.interaction) : new CertificateAcceptDialog("sgSvnSslFingerprintChanged", "The server fingerprint has changed! Is the change correct?", "This might indicate a security problem! When in doubt, contact your server administrator.", true, this.url, this.newFingerprint, this.outer.interaction);
    }
}
