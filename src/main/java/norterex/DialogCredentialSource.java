package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credentials of a hosting provider account, which are asked for in a dialog of the given parent
 * when they are not known yet.
 */
public final class DialogCredentialSource {

    @NotNull
    private final SecretValue secret;
    @Nullable
    private final DialogParent parent;

    public DialogCredentialSource(@NotNull SecretValue secret, @Nullable DialogParent parent) {
        this.secret = secret;
        this.parent = parent;
    }

    @NotNull
    public SecretValue getSecret() {
        return secret;
    }

    @Nullable
    public DialogParent getParent() {
        return parent;
    }
}
