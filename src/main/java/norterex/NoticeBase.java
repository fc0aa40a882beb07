/*
 * Base for notice content handlers: a subclass supplies render, and the static and instance
 * helpers forward to static methods of ReminderAction. A handler can therefore add links and act
 * on its owning notice without itself extending ReminderAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class NoticeBase {
    protected abstract void render(@NotNull Renderer xy);

    protected static String translate(String uri) {
        return ReminderAction.toCommandId(uri);
    }

    protected static void addFooterLinks(@NotNull Renderer xy) {
        ReminderAction.addRemindLaterAction(xy);
    }

    protected static void addActionLink(@NotNull String label, @NotNull String id, @NotNull Renderer xy) {
        ReminderAction.addAction(label, id, xy);
    }

    protected static void addDetails(@NotNull Renderer xy) {
        ReminderAction.addSeparator(xy);
    }

    /**
     * Passes the clicked command and the owning notice to ReminderAction.handleAction;
     * PathNoticeAction routes every performAction call through here.
     */
    protected void linkTo(@NotNull ReminderAction owner, @NotNull String target) {
        ReminderAction.handleAction(target, owner);
    }

    protected void openNode(@NotNull ReminderAction owner) {
        ReminderAction.dismiss(owner);
    }
}
