/*
 * Wraps one boolean preference, showWhitespaces, which defaults to false and lives in the node
 * given to the constructor; the panel's settings use the same key name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Text display settings of a compare, stored in their own preference node.
 */
public final class TextSettings {
    private final BooleanSetting showWhitespaces;

    public TextSettings(@NotNull SettingsNode store) {
        showWhitespaces = new BooleanSetting("showWhitespaces", false, store);
    }

    public boolean isShowWhitespaces() {
        return showWhitespaces.getValue();
    }

    public void copyFrom(@NotNull TextSettings settings) {
        // Writes the value into this object's own store instead of sharing the other object's
        // setting.
        showWhitespaces.setValue(settings.showWhitespaces.getValue());
    }

    public void saveTo(@NotNull OptionsWriter writer) {
        writer.write(this);
    }
}
