/*
 * Radio menu action for one AuthorStyle. It is checked when built if the settings already use that
 * style, and choosing it sets that style in the settings.
 */
package norterex;

public class ToggleChoiceAction extends ActionBase {
   private final AuthorStyle value;
   private final LogColumnsConfig settings;

   public ToggleChoiceAction(String name, AuthorStyle value, LogColumnsConfig settings) {
      this.value = value;
      this.settings = settings;
      this.setName(name);
      this.setCheckable(true);
      this.setRadio(true);
      // Compared by identity, so the style must be the same instance that the settings return.
      this.setChecked(this.settings.getAuthorStyle() == this.value);
   }

   @Override
   protected void doAction() {
      this.settings.setAuthorStyle(this.value);
   }
}
