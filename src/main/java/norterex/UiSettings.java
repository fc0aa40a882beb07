package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The user interface settings of a repository.
 */
public interface UiSettings extends UiSettingsView, SupportModule {
    @NotNull
    RefreshHelper getRefreshHelper();

    /** The stored value, or the default when none is stored. */
    boolean getBoolean(@NotNull String key, boolean defaultValue);

    /** Stores the value under the key. */
    void setBoolean(@NotNull String key, boolean value);
}
