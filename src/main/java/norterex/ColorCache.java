/*
 * Holds one SWT Color for the last ColorSetting asked for, so repeated get calls with an equal
 * setting return the same object.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

public class ColorCache {
   private Color cachedColor;
   private ColorSetting cachedSource;
   final SettingsColorScheme owner;

   // Recomputes the color only when the source setting changes.
   public Color get(@NotNull ColorSetting source, boolean darken) {
      // The key is the source alone: an equal source returns the stored color whatever darken is
      // on this call.
      if(this.cachedColor == null || !Objects.equals(this.cachedSource, source)) {
         this.cachedSource = source;
         if(darken) {
            RGB rgb = source.getRgb();
            // Darkening scales each channel to 80% and truncates, so red 200 becomes 160 and 255
            // becomes 204.
            this.cachedColor = new Color((int)(rgb.red * 0.8), (int)(rgb.green * 0.8), (int)(rgb.blue * 0.8));
         } else {
            this.cachedColor = source.getColor();
         }
      }

      return this.cachedColor;
   }

    public ColorCache(SettingsColorScheme owner) {
        this.owner = owner;
    }
}
