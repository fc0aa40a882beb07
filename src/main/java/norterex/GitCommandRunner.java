package norterex;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs git commands on a repository, for what JGit cannot do itself.
 */
public interface GitCommandRunner {

    /** Starts git with the arguments and returns its standard output. */
    @NotNull
    InputStream runForStream(@NotNull List<String> arguments, @NotNull Map<String, String> environment, @Nullable InputStream stdIn)
        throws CommitWalkException;

    /** A runner that also reads objects from the alternate object directories. */
    @NotNull
    GitCommandRunner withAlternates(@NotNull File[] alternates);
}
