package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a hosting connection access to the application's secrets; a secret that must be unlocked
 * first asks the user in dialogs over the given parent.
 */
public final class PasswordProvider {

    @NotNull
    private final SecretValue secrets;
    @NotNull
    private final DialogParent dialogParent;

    public PasswordProvider(@NotNull SecretValue secrets, @NotNull DialogParent dialogParent) {
        this.secrets = secrets;
        this.dialogParent = dialogParent;
    }
}
