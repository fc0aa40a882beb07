package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The colors of text views, each stored in preferences; a preset (default or compare colors)
 * decides what applies while nothing is stored.
 */
public class ThemeSettings {

    @NotNull
    private final SettingsNode store;
    private final ColorPreference background;
    private final ColorPreference foreground;
    private final ColorPreference selection;
    private final ColorPreference added;
    private final ColorPreference removed;
    private final ColorPreference modified;
    private final ColorPreference conflict;
    private final ColorPreference ignored;
    private final ColorPreference header;
    private final ColorPreference accent;
    private final ColorPreference border;
    private final Map<TokenStyle, ColorPreference> tokenColors = new HashMap<>();

    protected ThemeSettings(@NotNull SettingsNode store) {
        this.store = store;
        background = new ColorPreference(store, "background");
        foreground = new ColorPreference(store, "foreground");
        selection = new ColorPreference(store, "selection");
        added = new ColorPreference(store, "added");
        removed = new ColorPreference(store, "removed");
        modified = new ColorPreference(store, "modified");
        conflict = new ColorPreference(store, "conflict");
        ignored = new ColorPreference(store, "ignored");
        header = new ColorPreference(store, "header");
        accent = new ColorPreference(store, "accent");
        border = new ColorPreference(store, "border");
        // Not the overridable applyDefaultColors: subclass fields do not exist yet.
        applyBaseDefaults();
    }

    /**
     * The preset of the regular views.
     */
    public void applyDefaultColors() {
        applyBaseDefaults();
    }

    private void applyBaseDefaults() {
        apply(background, new ColorSetting(255, 255, 255));
        apply(foreground, ColorSetting.FOREGROUND);
        apply(selection, new ColorSetting(180, 210, 255));
        apply(added, new ColorSetting(0, 128, 0));
        apply(removed, new ColorSetting(200, 0, 0));
        apply(modified, new ColorSetting(0, 0, 200));
        apply(conflict, new ColorSetting(220, 100, 0));
        apply(ignored, ColorSetting.gray(128));
        apply(header, ColorSetting.gray(235));
        apply(accent, new ColorSetting(0, 100, 200));
        apply(border, ColorSetting.gray(200));
    }

    /**
     * The preset of the compare views: the same text colors on light change backgrounds.
     */
    public void applyCompareColors() {
        applyBaseDefaults();
        apply(header, ColorSetting.gray(245));
    }

    protected final void apply(@NotNull ColorPreference preference, @NotNull ColorSetting color) {
        preference.setDefault(color);
    }

    @NotNull
    public ColorSetting getBackground() {
        return background.get();
    }

    @NotNull
    public ColorSetting getForeground() {
        return foreground.get();
    }

    @NotNull
    public ColorSetting getSelection() {
        return selection.get();
    }

    @NotNull
    public ColorSetting getAdded() {
        return added.get();
    }

    @NotNull
    public ColorSetting getRemoved() {
        return removed.get();
    }

    @NotNull
    public ColorSetting getModified() {
        return modified.get();
    }

    @NotNull
    public ColorSetting getConflict() {
        return conflict.get();
    }

    @NotNull
    public ColorSetting getIgnored() {
        return ignored.get();
    }

    @NotNull
    public ColorSetting getHeader() {
        return header.get();
    }

    @NotNull
    public ColorSetting getAccent() {
        return accent.get();
    }

    @NotNull
    public ColorSetting getBorder() {
        return border.get();
    }

    /**
     * Dark themes have a dark background.
     */
    public boolean isDark() {
        return getBackground().isDark();
    }

    /**
     * The color of a syntax token; tokens without a color of their own use the foreground.
     */
    @NotNull
    public ColorSetting getTokenColor(@NotNull TokenStyle style) {
        ColorPreference preference = tokenColors.computeIfAbsent(style, s -> new ColorPreference(store, "color-" + s.getName()));
        preference.setDefault(getForeground());
        return preference.get();
    }
}
