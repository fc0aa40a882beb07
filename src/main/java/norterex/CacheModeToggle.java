/*
 * Toggle action for the working tree cache mode, where checked means permanent and unchecked means
 * on-demand. When the settings are available it re-reads the mode on every settings change;
 * otherwise it stays disabled and shows the mode read once at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CacheModeToggle extends ActionBase {
   private final WorkingTreeSettings settings;

   public CacheModeToggle(@NotNull WorkingTreeSettings settings) {
      super();
      this.settings = settings;
      this.setToggleable(true);
      if (settings.isAvailable()) {
         settings.addListener((source) -> {
            this.refreshFromSettings();
         });
      } else {
         this.setEnabled(false);
      }

      this.refreshFromSettings();
   }

   @Override
   protected void applyChange() {
      // Checked means permanent mode; unchecked means on-demand.
      this.settings.setMode(this.isChecked() ? WorkingTreeCacheMode.permanent : WorkingTreeCacheMode.ondemand);
   }

   private void refreshFromSettings() {
      // Any mode other than ondemand shows as checked, including a null mode.
      this.setSelected(this.settings.getMode() != WorkingTreeCacheMode.ondemand);
   }
}
