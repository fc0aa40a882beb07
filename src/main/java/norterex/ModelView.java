package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Which fields the log's search looks at; each field's flag is stored in the settings node.
 */
public class ModelView {
    @NotNull
    private final SettingsNode settings;
    private final List<String> fields = new ArrayList<>();

    public ModelView(@NotNull SettingsNode settings) {
        this.settings = settings;
    }

    /**
     * Declares a search field; its flag starts as the default unless the settings hold one.
     * With persist false, the default is written to the settings at once.
     */
    public void addSearchField(@NotNull String key, boolean enabledByDefault, boolean persist) {
        if (!fields.contains(key)) {
            fields.add(key);
        }
        if (!persist || !settings.contains(key)) {
            settings.putBoolean(key, enabledByDefault);
        }
    }

    public boolean isEnabled(@NotNull String key) {
        return settings.getBoolean(key, false);
    }

    public void setEnabled(@NotNull String key, boolean enabled) {
        settings.putBoolean(key, enabled);
    }

    /** The enabled fields, so a change of them can be told from the last search's. */
    @NotNull
    public String getText() {
        final StringBuilder text = new StringBuilder();
        for (String key : fields) {
            if (isEnabled(key)) {
                text.append(text.length() > 0 ? "," : "").append(key);
            }
        }
        return text.toString();
    }
}
