package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells per file name whether files are compared or opened with an external tool.
 */
public interface FileStateProvider {

    /**
     * The settings for files of the given name; "" gives those for any file.
     */
    @NotNull
    FileType forFileName(@NotNull String fileName);

    /**
     * How files of one kind are compared and opened.
     */
    interface FileType {

        boolean isExternalCompare();

        boolean isExternalOpen();

        /**
         * The configured compare tool for the two files; params are further named parameters
         * passed to the tool.
         */
        @NotNull
        Command createCompareCommand(@NotNull Path leftFile, @Nullable String leftEncoding, @NotNull String leftLabel,
                                     @NotNull Path rightFile, @Nullable String rightEncoding, @NotNull String rightLabel,
                                     @NotNull DialogParent parent, @NotNull Map params);

        /**
         * The configured tool to open the file with.
         */
        @NotNull
        Command createOpenCommand(@NotNull Path file, @NotNull DialogParent parent);
    }

    /**
     * A prepared tool launch.
     */
    interface Command {
        void execute();
    }
}
