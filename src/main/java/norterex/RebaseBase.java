package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the small programs Git starts during a rebase (e.g. as sequence editor). They learn
 * from their environment where the running application listens and which rebase they belong to.
 */
public class RebaseBase {

    public static final String PORT_VARIABLE = "norterex_port";

    private static String operation = "rebase";

    protected RebaseBase() {
    }

    /**
     * The name the program reports its problems under.
     */
    protected static void setOperation(@NotNull String name) {
        operation = name;
    }

    /**
     * The port of the running application.
     */
    protected static int getPort() {
        return (int) readLong(PORT_VARIABLE);
    }

    /**
     * Sends the operation with its protocol version and arguments to the application listening on
     * the port, and returns its answer. With splitAnswer the tab-separated values of the answer
     * are returned one by one, otherwise the whole answer line is the only element.
     */
    @NotNull
    protected static List<String> run(int port, @NotNull String operation, int version, boolean splitAnswer,
                                      @NotNull String... arguments) throws IOException {
        final StringBuilder argument = new StringBuilder(String.valueOf(version));
        for (String value : arguments) {
            argument.append('\t').append(value);
        }
        // The application answers once the user has closed the dialog the request opens.
        final String answer = CommandServer.send(port, operation, argument.toString(), 0);
        if (answer == null) {
            throw new IOException(operation + ": no answer from port " + port);
        }
        return splitAnswer ? Arrays.asList(answer.split("\t", -1)) : Collections.singletonList(answer);
    }

    /**
     * Reads a number from the environment variable; a missing or invalid value ends the program
     * with exit code 1.
     */
    protected static long readLong(@NotNull String variable) {
        final String value = System.getenv(variable);
        if (value == null) {
            System.err.println(operation + ": environment variable " + variable + " is not set");
            System.exit(1);
        }
        try {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e) {
            System.err.println(operation + ": environment variable " + variable + " is no number: " + value);
            System.exit(1);
            return 0;
        }
    }
}
