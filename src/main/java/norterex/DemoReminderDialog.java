/*
 * A notification that renders its label, two blank lines and a remind-later action; the base class
 * gets the group, instance, icon, target, dismissibility and manager, while the controller and
 * license are only stored here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reminds that the program runs as an evaluation until the license's expiration date.
 */
final class DemoReminderDialog extends AppNotification {
    /**
     * Package-visible, unlike license, so other classes in the package can reach it.
     */
    @NotNull
    final MainFrameController controller;
    @NotNull
    private final LicenseState license;

    DemoReminderDialog(@NotNull MainFrameController controller, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                       @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NodeListener manager,
                       @NotNull LicenseState license) {
        super(groupId, instanceId, label, type, target, dismissible, manager);
        this.controller = controller;
        this.license = license;
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        renderer.text(getLabel());
        renderer.blankLines(2);
        addRemindLaterAction(renderer);
    }
}
