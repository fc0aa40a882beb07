package norterex;

import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlocks stored secrets for a hosting connection. Without a dialog parent the user is never
 * asked, so a secret that is not yet available stays locked.
 */
public final class SecretPrompt implements ClientCertificate, ConnectionProvider {
    @Nullable
    private final SecretValue master;
    @Nullable
    private final DialogParent parent;

    public SecretPrompt(@Nullable SecretValue master, @Nullable DialogParent parent) {
        this.master = master;
        this.parent = parent;
    }

    @NotNull
    public static SecretPrompt forParent(@Nullable DialogParent parent) {
        return new SecretPrompt(null, parent);
    }

    @Nullable
    public DialogParent getParent() {
        return parent;
    }

    /**
     * A stored secret that is not loaded yet can only be read once the master secret is
     * available, and asking for that needs a parent.
     */
    @Override
    public boolean unlock(@NotNull SecretValue secret) {
        if (secret.isLoaded()) {
            return true;
        }
        if (parent != null && secret instanceof PasswordStore.Locked) {
            return MasterPasswordDialog.unlock(((PasswordStore.Locked) secret).getStore(), parent) && secret.isLoaded();
        }
        if (parent == null || master == null || master == secret) {
            return false;
        }
        return master.unlock(this) && secret.isLoaded();
    }

    /**
     * A connection may only show its own authentication prompts when there is a parent for them.
     */
    @Override
    public void configure(@NotNull URLConnection connection) {
        connection.setAllowUserInteraction(parent != null);
    }
}
