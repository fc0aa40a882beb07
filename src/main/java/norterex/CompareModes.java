package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which two states of a file a compare shows.
 */
public enum CompareModes {
    /** The Index compared with HEAD. */
    HEAD_VS_INDEX("Index vs. HEAD"),
    /** The Working Tree compared with the Index. */
    INDEX_VS_WORKING_TREE("Working Tree vs. Index"),
    /** The two files as given. */
    DEFAULT("Compare");

    public static final CompareModes indexVsHead = HEAD_VS_INDEX;
    public static final CompareModes workingTreeVsIndex = INDEX_VS_WORKING_TREE;

    @NotNull
    private final String title;

    CompareModes(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getLabel() {
        return title;
    }
}
