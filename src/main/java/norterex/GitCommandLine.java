package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The arguments of one Git command line, which may be edited before the command runs.
 */
public final class GitCommandLine {

    private final List<String> arguments;

    public GitCommandLine(@NotNull List<String> arguments) {
        this.arguments = new ArrayList<>(arguments);
    }

    /**
     * The position of the argument, or -1.
     */
    public int indexOf(@NotNull String argument) {
        return arguments.indexOf(argument);
    }

    public void insert(int index, @NotNull String argument) {
        arguments.add(index, argument);
    }

    @NotNull
    public List<String> getArguments() {
        return Collections.unmodifiableList(arguments);
    }
}
