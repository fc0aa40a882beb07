/*
 * Represents a reminder notice with a group and instance id, label, icon type, optional target and
 * a NodeListener that shows it and receives its state changes. Static helpers render the
 * remind-later and never-again links with non-breaking spaces and map clicked commands back onto
 * the action. Dismissal is not stored here: setDismissed turns it into a state code that
 * notifyState forwards to the manager.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReminderAction {
   private final String groupId;
   private final String instanceId;
   private final String label;
   private final Icon type;
   private final NoticePlace target;
   private final boolean dismissible;
   private final NodeListener manager;
   /**
    * Set only through setState; notifyState does not change it.
    */
   private int state;

   public static String toCommandId(String name) {
      return "command-" + name;
   }

   public static void addRemindLaterAction(@NotNull Renderer renderer) {
      addAction("Remind me later", "remind-later", renderer);
   }

   public static void addNeverAgainAction(@NotNull Renderer renderer) {
      addAction("Don't show again", "never-again", renderer);
   }

   public static void addAction(@NotNull String label, @NotNull String command, @NotNull Renderer renderer) {
      // Spaces become non-breaking so a multi-word label such as Remind me later stays on one line
      // as a single link.
      renderer.appendLink(label.replace(' ', '\u00a0'), command);
   }

   public static void addSeparator(@NotNull Renderer renderer) {
      // The bar is padded with non-breaking spaces so the line cannot break around it.
      renderer.appendText("\u00a0|\u00a0");
   }

   public static void handleAction(@NotNull String command, @NotNull ReminderAction action) {
      // Unknown commands are ignored; never-again sends state -1.
      if (command.equals("remind-later")) {
         action.remindLater();
      } else if (command.equals("never-again")) {
         action.setDismissed(true);
      }

   }

   public static void dismiss(@NotNull ReminderAction action) {
      // Sends state 0, so remind-later reports the same state as clearState.
      action.setDismissed(false);
   }

   protected ReminderAction(@NotNull String groupId, @Nullable String instanceId, @NotNull String label, @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NodeListener manager) {
      this.groupId = groupId;
      this.instanceId = instanceId;
      this.label = label;
      this.type = type;
      this.target = target;
      this.dismissible = dismissible;
      this.manager = manager;
   }

   public abstract void execute(@NotNull Renderer renderer);

   @Override
   public String toString() {
      // Example: type T, key g-i, target p and label L give T [g-i] (to: p) L; without a target
      // the parenthesised part is left out.
      StringBuilder builder = new StringBuilder();
      builder.append(this.type);
      builder.append(" [");
      builder.append(this.getKey());
      builder.append("] ");
      if (this.target != null) {
         builder.append("(to: ");
         builder.append(this.target.toString());
         builder.append(") ");
      }

      builder.append(this.label);
      return builder.toString();
   }

   public void show() {
      this.manager.showReminder(this);
   }

   public int getState() {
      return this.state;
   }

   public void setState(int state) {
      this.state = state;
   }

   @NotNull
   final String getKey() {
      // A null instanceId is concatenated as the text null, so group g gives g-null.
      return this.groupId + "-" + this.instanceId;
   }

   @NotNull
   public final String getGroupId() {
      return this.groupId;
   }

   @NotNull
   public final String getLabel() {
      return this.label;
   }

   public final Icon getType() {
      return this.type;
   }

   @Nullable
   public final NoticePlace getTarget() {
      return this.target;
   }

   public final boolean isDismissible() {
      return this.dismissible;
   }

   public void performAction(@NotNull String command) {
      handleAction(command, this);
   }

   protected void remindLater() {
      dismiss(this);
   }

   public void clearState() {
      this.setDismissed(false);
   }

   public final void setDismissed(boolean dismissed) {
      // Dismissed maps to -1 and not dismissed to 0.
      this.notifyState(dismissed ? -1 : 0);
   }

   public void notifyState(int state) {
      this.manager.updateState(this, state);
   }
}
