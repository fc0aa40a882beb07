/*
 * Auth task that builds the certificate confirmation dialog for
 * BugtrackerConnection.trustCertificate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CertificatePromptTask extends AuthTask {

    /**
     * Fingerprint stored for the host, or null when none is stored.
     */
    final Fingerprint currentFingerprint;

    final String serverName;

    final Fingerprint newFingerprint;

    final BugtrackerConnection connection;

    CertificatePromptTask(BugtrackerConnection connection, Fingerprint currentFingerprint, String serverName, Fingerprint newFingerprint) {
        this.connection = connection;
        this.currentFingerprint = currentFingerprint;
        this.serverName = serverName;
        this.newFingerprint = newFingerprint;
    }

    @Override
    @NotNull
    protected Dialog createDialog() {
        // A null stored fingerprint selects the "new fingerprint" dialog. Otherwise the stored one
        // did not match, and the "changed" dialog is used with its warning flag set to true. Both
        // dialogs show the newly presented fingerprint and use the connection's context as their
        // parent.
        return this.currentFingerprint == null
                                         ? new CertificatePromptDialog("scBugtrackerSslFingerprintNew", "Is the following server fingerprint correct?", "When in doubt, contact your server administrator.", false, this.serverName, this.newFingerprint, this.connection.context)
                                         : new CertificatePromptDialog("scBugtrackerSslFingerprintChanged", "The server fingerprint has changed! Is the change correct?", "This might indicate a security problem! When in doubt, contact your server administrator.", true, this.serverName, this.newFingerprint, this.connection.context);
    }

}
