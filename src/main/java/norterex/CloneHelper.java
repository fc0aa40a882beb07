package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the SVN clones of the application share: which SVN properties are turned into Git
 * settings, the fetch defaults, and how the working tree of a clone is opened and changed.
 */
public final class CloneHelper {
    /** svn:externals become submodule definitions. */
    public static final boolean eolStyle = true;
    /** svn:ignore becomes .gitignore. */
    public static final boolean autoCrlf = true;
    /** svn:eol-style becomes .gitattributes. */
    public static final boolean safeCrlf = true;
    /** SVN tags become Git tags. */
    public static final boolean ignoreEol = true;
    /** Other SVN properties are kept as well. */
    public static final boolean textAttributes = true;

    private CloneHelper() {
    }

    /** The fetch options a clone starts with. */
    @NotNull
    public static FetchOptions defaults() {
        return new FetchOptions();
    }

    /**
     * The working tree operations of a clone, run as Git commands of the environment; their output
     * goes to the listener and their progress to the options.
     */
    @NotNull
    public static SvnFileOperations createFileOperations(@NotNull RepositoryClientEnvironment environment,
                                                         @NotNull CommandListener listener,
                                                         @NotNull ProgressDisplay progress) {
        return new GitOperations(environment.createGitCommandFactory(listener, progress));
    }

    /**
     * Opens the clone at the working tree; with useAlternates the objects of the given directory
     * are read as well.
     */
    @NotNull
    public static RepositoryWrapper openWrapper(@NotNull File workTree, @Nullable File objectsDirectory, @Nullable SvnAuthCallback authCallback,
                                                @Nullable SvnFileOperations fileOperations, boolean useAlternates) {
        if (useAlternates && objectsDirectory != null) {
            return RepositoryWrapper.openWithAlternates(workTree, authCallback, fileOperations,
                Collections.singletonList(objectsDirectory));
        }
        return RepositoryWrapper.open(workTree, authCallback, fileOperations);
    }
}
