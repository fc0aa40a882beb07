/*
 * Groups one SVN realm's stored password with its related client certificates and SSL
 * fingerprints, shown as a single SVN entry at a URL. Removal runs under the config's write
 * action. It deletes the password, then each certificate and each fingerprint whose first listed
 * owner is this credential. Items whose first owner is a different credential are kept.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

class SvnCredentialEntry
        implements CredentialEntry {
    final String url;
    /**
     * Read with toString on every getDescription call, so text appended to this builder after
     * construction still appears.
     */
    final StringBuilder description;
    final SvnStoredCredentials svnCredential;
    final Set clientCertificates;
    /**
     * Maps each certificate to its owning credentials; only the first owner listed removes it, and
     * fingerprintOwners plays the same role for fingerprints.
     */
    final CommentGraph certificateOwners;
    final Set fingerprints;
    final CommentGraph fingerprintOwners;
    final CredentialSettings store;

    SvnCredentialEntry(CredentialSettings store, String url, StringBuilder description, SvnStoredCredentials svnCredential, Set clientCertificates, CommentGraph certificateOwners, Set fingerprints, CommentGraph fingerprintOwners) {
        this.store = store;
        this.url = url;
        this.description = description;
        this.svnCredential = svnCredential;
        this.clientCertificates = clientCertificates;
        this.certificateOwners = certificateOwners;
        this.fingerprints = fingerprints;
        this.fingerprintOwners = fingerprintOwners;
    }

    @Override
    public String getVcsType() {
        return "SVN";
    }

    @Override
    public String getLocation() {
        return url;
    }

    @Override
    public String getDescription() {
        return description.toString();
    }

    @Override
    public void remove() {
        ((LockableConfig) store.config).runWrite(new ReadWriteAction() {
            public Void run() {
                store.removeEntry(svnCredential, store.svnCredentials, store.svnCredentialsStore);
                Iterator iter = clientCertificates.iterator();

                // The nested loops walk the certificates first, then the fingerprints. Each
                // do-while skips items owned first by another credential, and the action returns
                // only once the fingerprint iterator is exhausted.
                while (true) {
                    while (true) {
                        Realm clientCertificate;
                        do {
                            if (!iter.hasNext()) {
                                Iterator fingerprintIter = fingerprints.iterator();

                                while (true) {
                                    while (true) {
                                        FingerprintRealm fingerprint;
                                        do {
                                            if (!fingerprintIter.hasNext()) {
                                                return null;
                                            }

                                            fingerprint = (FingerprintRealm) fingerprintIter.next();
                                        } while (CollectionUtils.first((Iterable) fingerprintOwners.get(fingerprint)) != svnCredential);

                                        store.removeEntry(fingerprint, store.svnSslFingerprints, store.svnSslFingerprintsStore);
                                    }
                                }
                            }

                            clientCertificate = (Realm) iter.next();
                        } while (CollectionUtils.first((Iterable) certificateOwners.get(clientCertificate)) != svnCredential);

                        store.removeEntry(clientCertificate, store.svnClientCertificates, store.svnSslClientCertificatesStore);
                        // Unlike fingerprints, certificates also make the store forget their key
                        // file path.
                        store.forgetKeyPath(clientCertificate.getKeyFile());
                    }
                }
            }
        });
    }

    @Override
    public SecretValue getCredentials() {
        // Only the password is returned; certificates and fingerprints are not part of this
        // secret.
        return svnCredential.getPassword();
    }
}
