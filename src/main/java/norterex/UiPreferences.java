/*
 * Loads the background-color flag, file search pattern, theme and a pending theme-changed flag
 * from the store at construction and keeps the last three in fields. The theme-changed flag
 * accumulates across setTheme calls and stays in the store until consumeThemeChanged reads and
 * clears it, so a new instance built from the same store still reports it.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File table and theme preferences backed by one SettingsNode store; every setter writes through
 * immediately.
 */
public final class UiPreferences
implements StateHandler {
    private final SettingsNode store;
    private final BooleanSetting useBackgroundColorOption;
    private SearchPattern fileSearchPattern;
    @Nullable
    private String theme;
    private boolean themeChanged;

    public UiPreferences(SettingsNode config2) {
        this.store = config2;
        this.useBackgroundColorOption = new BooleanSetting("useBackgroundColorInFileTable", true, config2);
        this.fileSearchPattern = SearchPattern.load("fileSearchPatternType", config2);
        // A store with no theme yet gives "auto" here.
        this.theme = StringHelpers.emptyToNull(config2.getString("theme", "auto"));
        this.themeChanged = config2.getBoolean("themeChanged", false);
    }

    @Override
    public boolean isUseBackgroundColorInFileTable() {
        return this.useBackgroundColorOption.getValue();
    }

    @Override
    public FilePattern getFilePattern(boolean useDefault) {
        return SearchPattern.resolve(useDefault, this.fileSearchPattern);
    }

    @Override
    @NotNull
    public FilePattern getDefaultPattern() {
        FilePattern filePattern = this.fileSearchPattern.getPattern();
        if (filePattern == null) {
            UiPreferences.reportNull(0);
        }
        return filePattern;
    }

    public void setUseBackgroundColorInFileTable(boolean value) {
        this.useBackgroundColorOption.setValue(value);
    }

    public SearchPattern getFileSearchPattern() {
        return this.fileSearchPattern;
    }

    public void setFileSearchPattern(SearchPattern searchPattern) {
        this.fileSearchPattern = searchPattern;
        // No change flag is kept for the pattern; the options page compares against the pattern it
        // loaded instead.
        searchPattern.save("fileSearchPatternType", this.store);
    }

    @Nullable
    public String getTheme() {
        return this.theme;
    }

    public void setTheme(@Nullable String theme) {
        // |= keeps the flag set once any call changed the value: "auto" to "dark" sets it, and
        // "dark" back to "auto" leaves it true although the theme is where it started.
        this.themeChanged |= !Objects.equals(this.theme, theme);
        this.theme = theme;
        this.store.putString("theme", StringHelpers.nullToEmpty(theme));
        // Written with the theme so the pending change is kept in the store too, not just in this
        // object.
        this.store.putBoolean("themeChanged", this.themeChanged);
    }

    /**
     * Clears both the field and the stored value, so only the first call after a change returns
     * true.
     */
    public boolean consumeThemeChanged() {
        boolean changed = this.themeChanged;
        this.themeChanged = false;
        this.store.putBoolean("themeChanged", false);
        return changed;
    }

    private static void reportNull(int n) {
        String string = String.format("@NotNull method must not return null", new Object[0]);
        throw new IllegalStateException(string);
    }
}
