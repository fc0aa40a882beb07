package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings that hold the settings of the roots of a repository.
 */
public interface RootSettingsProvider {

    @NotNull
    RootsSettings getRootSettings();
}
