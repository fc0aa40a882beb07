package norterex;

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
