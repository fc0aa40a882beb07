package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the user for credentials a hosting API client needs, in dialogs on the given parent.
 */
public final class CredentialsPrompt {
    private final DialogParent parent;

    public CredentialsPrompt(@NotNull DialogParent parent) {
        this.parent = parent;
    }

    @NotNull
    public DialogParent getParent() {
        return parent;
    }
}
