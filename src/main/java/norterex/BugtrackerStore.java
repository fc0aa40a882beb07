/*
 * Persistence interface that BugtrackerConnection relies on. Credentials and sessions are looked
 * up by a string key, for which the connection passes its bugtrackerId, and certificate
 * fingerprints by hostname. The find methods may return null when nothing is stored.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BugtrackerStore {

    public CredentialStore getSettings();

    public Path getDataDirectory();

    @Nullable
    public BugtrackerCredentials findCredentials(@NotNull String url);

    public void storeCredentials(@NotNull BugtrackerCredentials credentials);

    @Nullable
    public BugtrackerSession findSession(String url);

    public void storeSession(BugtrackerSession session);

    @Nullable
    public Fingerprint findCertificate(String hostname);

    public void storeCertificate(Fingerprint fingerprint);

    public String getSecret(String key);

    public void setSecret(String key, String value);
}
