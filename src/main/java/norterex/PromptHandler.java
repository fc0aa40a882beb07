package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Answers credential and passphrase prompts of remote operations with dialogs on the given
 * parent; without a parent nothing can be asked. The prompts' dialogs open on the parent's shell.
 */
public final class PromptHandler implements DialogParent {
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

    @Override
    @Nullable
    public Shell getShell() {
        return parent != null ? parent.getShell() : null;
    }
}
