package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs one Git command through a process and turns its output into a result.
 */
public interface MultiplexerListener<T> {
    /** The Git command line, without "git". */
    @NotNull
    List<String> getArguments();

    /** Told each line of the command's output. */
    void onOutputLine(@NotNull String line);

    /** The result read from the output; valid once the command has ended. */
    T getResult();
}
