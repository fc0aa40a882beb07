/*
 * An immutable RGB color whose components are clamped to 0..255 on construction, so every
 * instance, including blend results, is in range. It converts from and to SWT Color and RGB, and
 * to and from "#rrggbb" text kept in a SettingsNode through load, store and parse. equals and
 * hashCode compare the three components, so equal colors work as map keys. The constants are
 * predefined colors built through the same constructor.
 */
package norterex;

import java.util.Locale;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A color value, independent of a display; stored in preferences as "#rrggbb".
 */
public final class ColorSetting {

    public static final ColorSetting FOREGROUND = new ColorSetting(0, 0, 0);
    public static final ColorSetting LOCAL_FOREGROUND = new ColorSetting(0, 0, 192);
    public static final ColorSetting DARK = new ColorSetting(96, 96, 96);
    public static final ColorSetting PLACEHOLDER = gray(160);
    public static final ColorSetting HIGHLIGHT_BASE = new ColorSetting(255, 255, 255);
    public static final ColorSetting HIGHLIGHT_ACCENT = new ColorSetting(255, 240, 120);
    public static final ColorSetting AHEAD = new ColorSetting(0, 128, 0);
    public static final ColorSetting GOOD = new ColorSetting(0, 160, 0);
    public static final ColorSetting BAD = new ColorSetting(200, 0, 0);
    public static final ColorSetting DONE_BASE = gray(128);
    public static final ColorSetting TODO_ACCENT = new ColorSetting(0, 0, 255);
    public static final ColorSetting ANCHOR = new ColorSetting(255, 140, 0);
    public static final ColorSetting CONNECTOR = gray(160);
    public static final ColorSetting trackedBehind = new ColorSetting(0, 0, 200);

    private final int red;
    private final int green;
    private final int blue;

    public ColorSetting(int red, int green, int blue) {
        // Clamped rather than rejected: 300 becomes 255 and -5 becomes 0.
        this.red = clamp(red);
        this.green = clamp(green);
        this.blue = clamp(blue);
    }

    @NotNull
    public static ColorSetting gray(int value) {
        return new ColorSetting(value, value, value);
    }

    @NotNull
    public static ColorSetting of(@NotNull Color color) {
        return new ColorSetting(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Mixes two colors: weight 0 gives the first, 1 the second, 0.5 an even mix.
     */
    @NotNull
    public static ColorSetting blend(@NotNull ColorSetting first, @NotNull ColorSetting second, double weight) {
        // Example: black and white at weight 0.5 give 127.5 per channel, rounded to 128. Weights
        // outside 0..1 extrapolate and the constructor then clamps the result.
        return new ColorSetting(
                (int) Math.round(first.red * (1 - weight) + second.red * weight),
                (int) Math.round(first.green * (1 - weight) + second.green * weight),
                (int) Math.round(first.blue * (1 - weight) + second.blue * weight));
    }

    @NotNull
    public static ColorSetting blend(@NotNull Color first, @NotNull Color second, double weight) {
        return blend(of(first), of(second), weight);
    }

    @NotNull
    public static ColorSetting blendColors(@NotNull Color first, @NotNull Color second, double weight) {
        return blend(of(first), of(second), weight);
    }

    @NotNull
    public static ColorSetting mix(@NotNull Color first, @NotNull Color second, double weight) {
        return blend(of(first), of(second), weight);
    }

    /**
     * The color stored under the key, or the default when none (or no valid one) is stored.
     */
    @Nullable
    public static ColorSetting load(@NotNull SettingsNode store, @NotNull String key, @Nullable ColorSetting defaultColor) {
        // A null default for getString makes a missing key reach parse as null, which yields the
        // fallback.
        ColorSetting stored = parse(store.getString(key, null));
        return stored != null ? stored : defaultColor;
    }

    public static void store(@NotNull SettingsNode store, @NotNull String key, @NotNull ColorSetting color) {
        store.putString(key, color.toString());
    }

    @Nullable
    public static ColorSetting parse(@Nullable String text) {
        // Only seven-character text starting with '#' is accepted, so a short form such as "#fff"
        // returns null.
        if (text == null || !text.startsWith("#") || text.length() != 7) {
            return null;
        }
        try {
            // Hex digits of either case parse, e.g. "#FF8800" and "#ff8800" give the same color.
            int value = Integer.parseInt(text.substring(1), 16);
            // Example: "#ff8800" gives 0xff8800; shifting by 16 and masking yields 255, by 8
            // yields 0x88 = 136, and the low byte is 0.
            return new ColorSetting((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @NotNull
    public RGB getRgb() {
        return new RGB(red, green, blue);
    }

    /**
     * A new SWT color; the caller owns it.
     */
    @NotNull
    public Color getColor() {
        return new Color(red, green, blue);
    }

    @NotNull
    public Color toColor() {
        // Like getColor, allocates a new Color on every call.
        return getColor();
    }

    /**
     * Perceived brightness below one half.
     */
    public boolean isDark() {
        // Luma weights summing to 1, compared with half of 255. Example: DARK (96, 96, 96) gives
        // 96, so it is dark; HIGHLIGHT_ACCENT (255, 240, 120) gives about 230.8, so it is not.
        return 0.299 * red + 0.587 * green + 0.114 * blue < 128;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColorSetting && ((ColorSetting) obj).red == red && ((ColorSetting) obj).green == green
               && ((ColorSetting) obj).blue == blue;
    }

    @Override
    public int hashCode() {
        // Components never exceed 255, so packing them into 24 bits gives a distinct hash per
        // color and agrees with equals.
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public String toString() {
        // Locale.ROOT and "%02x" yield two lowercase digits per channel, e.g. ANCHOR (255, 140, 0)
        // becomes "#ff8c00", which parse reads back to an equal color.
        return String.format(Locale.ROOT, "#%02x%02x%02x", red, green, blue);
    }
}
