package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored user interface state (table layouts, remembered entries) that views and dialogs
 * read and write.
 */
public interface ConfigManager {

    /**
     * Remembered strings, such as recently entered repositories.
     */
    @NotNull
    Strings getStrings();

    @NotNull
    Query5 getUiContext();
}
