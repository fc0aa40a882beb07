package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells in a window that a feature is deprecated since a version and will be removed later.
 */
public final class DeprecationNotice extends ReminderAction {
    @NotNull
    private final String version;
    private final boolean supported;

    /**
     * @param panel     the window the notice is shown in; its place is the target
     * @param supported whether the user's licence includes support, which is then offered for
     *                  the move away from the feature
     */
    public DeprecationNotice(@NotNull RepositoryPanel panel, @NotNull String groupId, @NotNull String version, @NotNull String label,
                             @NotNull Icon icon, @Nullable NoticePlace target, boolean dismissible, @NotNull NodeListener manager,
                             boolean supported) {
        super(groupId, version, label, icon, target, dismissible, manager);
        this.version = version;
        this.supported = supported;
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        renderer.text(getLabel() + " since version " + version + ". It will be removed in a future version.");
        if (supported) {
            renderer.text("\n\nPlease contact our support if you need help with moving your repositories.");
        }
        renderer.blankLines(1);
        if (isDismissible()) {
            addNeverAgainAction(renderer);
        }
    }
}
