/*
 * Toggleable action that mirrors a BooleanSetting. It starts checked or unchecked from the
 * setting's value, and on each change it pushes the checked state first to the ToggleModel and
 * then back into the setting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BooleanSettingBinding extends ActionBase {
   @NotNull
   private final BooleanSetting settings;
   @NotNull
   private final ToggleModel model;

   public BooleanSettingBinding(@NotNull BooleanSetting setting, @NotNull ToggleModel model) {
      super();
      this.settings = setting;
      this.model = model;
      this.setToggleable(true);
      this.init(setting);
   }

   @Override
   protected void applyChange() {
      boolean selected = this.isChecked();
      this.model.setOn(selected);
      this.settings.setValue(selected);
   }

   private void init(@NotNull BooleanSetting setting) {
      this.setSelected(setting.getValue());
   }
}
