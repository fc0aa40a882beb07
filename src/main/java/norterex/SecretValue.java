package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A password, passphrase or token. Its value is held in memory once entered or unlocked; a stored
 * secret is kept in the credential store and may have to be unlocked with the master password
 * before its value can be read. The methods taking a task run it once the secret is usable.
 */
public class SecretValue {
    @Nullable
    private volatile String value;
    private volatile boolean stored;

    public SecretValue() {
    }

    /**
     * A secret read from a store: with a null value it is stored but still locked.
     */
    public SecretValue(@Nullable String value, boolean stored) {
        this.value = value;
        this.stored = stored;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setValue(@Nullable String value) {
        this.value = value;
    }

    @Nullable
    public String getPassword() {
        return getValue();
    }

    /**
     * The value handed to an API client as its token.
     */
    @Nullable
    public String getPayload() {
        return getValue();
    }

    /** A non-empty value is in memory. */
    public boolean hasValue() {
        final String current = value;
        return current != null && !current.isEmpty();
    }

    public boolean isSet() {
        return hasValue();
    }

    public boolean isPresent() {
        return hasValue();
    }

    /** The value is in memory, possibly empty. */
    public boolean isLoaded() {
        return value != null;
    }

    public boolean isKnown() {
        return isLoaded();
    }

    /** Explicitly empty: an empty passphrase is a valid choice and must not be asked for again. */
    public boolean isEmptyValue() {
        return "".equals(value);
    }

    public boolean isStored() {
        return stored;
    }

    public boolean hasStoredValue() {
        return isStored();
    }

    /** Kept in the credential file rather than only in memory. */
    public boolean isFileBased() {
        return isStored();
    }

    /**
     * Makes the value readable: a stored secret without value in memory is unlocked through the
     * certificate; false when that was cancelled or no certificate can ask for it.
     */
    public boolean unlock(@Nullable ClientCertificate certificate) {
        if (isLoaded() || !stored) {
            return true;
        }
        return certificate != null && certificate.unlock(this) && isLoaded();
    }

    /**
     * Unlocks the secret and tells whether its value is now known.
     */
    public boolean load(@Nullable ClientCertificate certificate) {
        return unlock(certificate) && isLoaded();
    }

    public boolean isValidFor(@Nullable ClientCertificate certificate) {
        return load(certificate);
    }

    public boolean matches(@Nullable ClientCertificate certificate) {
        return load(certificate);
    }

    /**
     * Writes the secret to where it is kept; subclasses backed by a store write it there.
     */
    public void persist() {
    }

    /**
     * Stores the current value, unlocking the store first, then runs the task; nothing runs when
     * unlocking was cancelled.
     */
    public void store(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        if (stored && !isLoaded() && !unlock(certificate)) {
            return;
        }
        persist();
        stored = true;
        task.execute();
    }

    public void saveAndRun(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        store(certificate, task);
    }

    /**
     * Runs the task once the secret is readable; nothing runs when unlocking was cancelled.
     */
    public void unlockAndRun(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        if (unlock(certificate)) {
            task.execute();
        }
    }

    public void authenticate(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        unlockAndRun(certificate, task);
    }

    public void authenticateAsync(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        unlockAndRun(certificate, task);
    }

    public void validate(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        unlockAndRun(certificate, task);
    }

    public void verify(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        unlockAndRun(certificate, task);
    }

    public void verifyThen(@Nullable ClientCertificate certificate, @NotNull AbstractTask task) {
        unlockAndRun(certificate, task);
    }
}
