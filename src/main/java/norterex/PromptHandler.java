package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Answers credential and passphrase prompts of remote operations with dialogs on the given
 * parent; without a parent nothing can be asked.
 */
public final class PromptHandler {
    @Nullable
    private final DialogParent parent;

    public PromptHandler(@Nullable DialogParent parent) {
        this.parent = parent;
    }

    @Nullable
    public DialogParent getParent() {
        return parent;
    }

    public boolean canPrompt() {
        return parent != null;
    }
}
