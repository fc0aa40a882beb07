/*
 * Checkable action bound to a BooleanSetting: running it flips the setting, and because it listens
 * to that setting its check mark follows every change, including ones made elsewhere.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BooleanToggleItem extends ActionBase implements ObjectChangeListener {
   private final BooleanSetting setting;
   private final TextSettingsListener action;

   @Override
   protected void perform() {
      // The flip always changes the value, so setValue notifies this item and the check mark is
      // updated before refresh runs.
      this.setting.setValue(!this.setting.getValue());
      this.action.refresh();
   }

   public void onSettingChanged(BooleanSetting changed) {
      this.setChecked(this.setting.getValue());
   }

   @Override
   public void notifyChanged(Object object) {
      // Callers must pass a BooleanSetting here; any other object fails the cast.
      this.onSettingChanged((BooleanSetting)object);
   }

   public BooleanToggleItem(@NotNull TextSettingsListener action, @NotNull BooleanSetting setting) {
      super();
      this.action = action;
      this.setting = setting;
      this.setCheckable(true);
      this.setChecked(setting.getValue());
      setting.addListener(this);
   }
}
