package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The pattern files that apply to a path, from the outermost directory to the innermost.
 */
public abstract class PatternList {
    @NotNull
    public abstract List getFiles();

    /** Adds the file of the next inner directory. */
    public abstract void addFile(PatternEntry file);
}
