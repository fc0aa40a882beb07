/*
 * Checkable menu action that flips the author-only-if-changed setting of a LogColumnsConfig. Its
 * checked state is read once, when the action is built.
 */
package norterex;

public final class OnlyIfChangedAction extends ActionBase {

   private final LogColumnsConfig settings;

   public OnlyIfChangedAction(LogColumnsConfig settings) {
      this.settings = settings;
      this.setName("Only If Changed");
      this.setCheckable(true);
      this.setChecked(settings.isAuthorOnlyIfChanged());
   }

   @Override
   protected boolean keepsMenuOpen() {
      // The menu closes after this action runs.
      return false;
   }

   @Override
   protected void doAction() {
      this.settings.setAuthorOnlyIfChanged(!this.settings.isAuthorOnlyIfChanged());
   }
}
