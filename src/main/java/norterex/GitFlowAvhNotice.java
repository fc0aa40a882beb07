/*
 * Shows a one-off reminder notice about the internal Git-Flow implementation: a message with a
 * blog link, then remind-later and never-again actions. Following the blog link opens a web page
 * in the system browser, and every other command falls through to the inherited ReminderAction
 * handling.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitFlowAvhNotice extends ReminderAction {
    GitFlowAvhNotice(String title, String description, String actions, Icon icon, NoticePlace dropAction,
                     boolean dismissible, NodeListener nodeListener) {
        super(title, description, actions, icon, dropAction, dismissible, nodeListener);
    }

    @Override
    public void execute(@NotNull Renderer xy) {
        xy.text("With version 19.1, the internal Git-Flow implementation is now compatible with GitFlow-AVH (version 1.12).");
        xy.text("\n\nThis brings new features but also affects existing functionality. For details, refer to ");
        // The "blog" command id given to the link must match the string checked in performAction,
        // or a click on the link falls through to super.
        xy.link("our blog", "blog");
        xy.text(".");
        xy.blankLines(2);
        this.addRemindLaterAction(xy);
        this.addSeparator(xy);
        this.addNeverAgainAction(xy);
    }

    @Override
    public void performAction(@NotNull String command) {
        if ("blog".equals(command)) {
            Browser.open("https://www.vendor.example/blog/?p=4767");
        } else {
            super.performAction(command);
        }
    }

    @Override
    protected void remindLater() {
        // Remind-later reports state 1 through notifyState instead of using the inherited
        // behaviour; the same value is used by HostingProviderNotice.
        this.notifyState(1);
    }
}
