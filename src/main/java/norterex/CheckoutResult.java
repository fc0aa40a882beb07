/*
 * Holds the exit code, standard output and error text of one git run; the values are set once in
 * the constructor and only read afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Exit code and trimmed output of one git command run.
 */
public final class CheckoutResult {

    private final int exitCode;
    @NotNull
    private final String output;
    @NotNull
    private final String error;

    public CheckoutResult(int exitCode, @NotNull String output, @NotNull String error) {
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }

    public int getExitCode() {
        return exitCode;
    }

    @NotNull
    public String getOutput() {
        return output;
    }

    @NotNull
    public String getError() {
        return error;
    }

    /**
     * Success follows the process convention of exit code zero; any other code, negative ones
     * included, counts as failure.
     */
    public boolean isSuccess() {
        return exitCode == 0;
    }
}
