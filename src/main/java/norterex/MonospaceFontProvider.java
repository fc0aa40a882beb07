/*
 * Chooses the monospace font family and size. With a SettingsNode, values live under the keys
 * family and size, after any values under fontFamily and fontSize are moved there; without one
 * they stay in memory. The family stays null until applyDefaults fills it from a per-platform list
 * checked against the installed fonts, and createFont calls applyDefaults first.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

public final class MonospaceFontProvider implements FontProvider {
   private final SettingsNode settings;
   private String fontFamily;
   private int fontSize;

   public static Set getFontFamilies(@NotNull Display display) {
      // A null name with true lists scalable fonts of every face; the set keeps each name once.
      FontData[] fontList = display.getFontList((String)null, true);
      Set families = new HashSet(fontList.length);

      for(FontData data : fontList) {
         families.add(data.getName());
      }

      return families;
   }

   public MonospaceFontProvider(SettingsNode settings) {
      this.settings = settings;
      settings.renameKey("fontFamily", "family");
      settings.renameKey("fontSize", "size");
      this.fontFamily = settings.getString("family", (String)null);
      // Size defaults to 10 when the key is missing and goes through MathUtil.clamp with bounds 6
      // and 40, as in setFontSize.
      this.fontSize = MathUtil.clamp(6, settings.getInt("size", 10), 40);
   }

   /**
    * Without a SettingsNode, changes stay in memory only, and the family stays null until applyDefaults
    * picks one.
    */
   public MonospaceFontProvider() {
      this.settings = null;
   }

   @NotNull
   @Override
   public Font createFont(@NotNull Display display) {
      this.applyDefaults(display);
      // Each call returns a new Font, which the caller owns and must dispose.
      return new Font(display, new FontData(this.fontFamily, this.fontSize, SWT.NORMAL));
   }

   @NotNull
   public String getFontFamily() {
      return this.fontFamily;
   }

   public void setFontFamily(String fontFamily) {
      this.fontFamily = fontFamily;
      if(this.settings != null) {
         this.settings.setString("family", fontFamily);
      }

   }

   public int getFontSize() {
      return this.fontSize;
   }

   public void setFontSize(int size) {
      this.fontSize = MathUtil.clamp(6, size, 40);
      if(this.settings != null) {
         this.settings.setInt("size", this.fontSize);
      }

   }

   public void applyDefaults(@NotNull Display display) {
      // Acts only while no family is set, so a stored or chosen family is never replaced.
      if(this.fontFamily == null) {
         Set families = getFontFamilies(display);
         String family = null;
         int size = 0;
         if(UiPlatform.isWindows()) {
            if(families.contains("Lucida Console")) {
               family = "Lucida Console";
               size = 9;
            } else if(families.contains("DejaVu Sans Mono")) {
               family = "DejaVu Sans Mono";
               size = 9;
            }
         } else if(UiPlatform.isMac() && families.contains("Monaco")) {
            family = "Monaco";
            size = 11;
         } else if(UiPlatform.isLinux()) {
            if(families.contains("Ubuntu Mono")) {
               family = "Ubuntu Mono";
               size = 11;
            } else if(families.contains("Monospace")) {
               family = "Monospace";
               size = 10;
            }
         }

         // Fall back to the system font when no preferred monospace font is installed.
         if(family == null) {
            FontData data = display.getSystemFont().getFontData()[0];
            family = data.getName();
            size = data.getHeight();
         }

         // Going through the setters stores the chosen values in the settings node when there is
         // one.
         this.setFontFamily(family);
         this.setFontSize(size);
      }
   }
}
