package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The sets of icons a message can be shown with.
 */
public enum IconSet {
    DEFAULT("/norterex/icons/");

    private final String resourceDirectory;

    IconSet(@NotNull String resourceDirectory) {
        this.resourceDirectory = resourceDirectory;
    }

    @NotNull
    public String getResourceDirectory() {
        return resourceDirectory;
    }
}
