package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the lines of a blamed file into a blame store, each with the annotation of the commit
 * that last changed it.
 */
public interface BlameWriter {

    /**
     * The line being written; closing it ends the line.
     */
    interface Line {
        void close();
    }

    /**
     * Starts a line with its text (without line end) and annotation; the original line number
     * in the annotated commit is null when unknown.
     */
    @NotNull
    Line write(@NotNull byte[] text, @NotNull BlameLine annotation, @Nullable Integer originalLine);
}
