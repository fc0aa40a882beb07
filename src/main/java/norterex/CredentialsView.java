package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view listing stored credentials; its actions open their dialogs over the view's parent.
 */
public class CredentialsView {

    /**
     * Where the view's dialogs open.
     */
    static final class Context {
        @NotNull
        final DialogParent dialogParent;

        Context(@NotNull DialogParent dialogParent) {
            this.dialogParent = dialogParent;
        }
    }

    @NotNull
    final Context context;

    public CredentialsView(@NotNull DialogParent dialogParent) {
        this.context = new Context(dialogParent);
    }
}
