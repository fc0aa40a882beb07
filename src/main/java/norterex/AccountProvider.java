package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an API client gets the secrets of the hosting accounts from, and the parent for the
 * dialogs that ask for them.
 */
public final class AccountProvider {

    @NotNull
    private final SecretValue secrets;
    @NotNull
    private final DialogParent dialogParent;

    public AccountProvider(@NotNull SecretValue secrets, @NotNull DialogParent dialogParent) {
        this.secrets = secrets;
        this.dialogParent = dialogParent;
    }

    @NotNull
    public SecretValue getSecrets() {
        return secrets;
    }

    @NotNull
    public DialogParent getDialogParent() {
        return dialogParent;
    }
}
