package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One line of command output as kept for the output dialog: an error line, an info line (such as
 * the command itself) or a line with ANSI sequences to be rendered.
 */
public final class OutputLine {
    @NotNull
    private final String text;
    private final boolean error;
    private final boolean info;
    private final boolean ansi;

    public OutputLine(@NotNull String text, boolean error, boolean info, boolean ansi) {
        this.text = text;
        this.error = error;
        this.info = info;
        this.ansi = ansi;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public boolean isError() {
        return error;
    }

    public boolean isInfo() {
        return info;
    }

    public boolean isAnsi() {
        return ansi;
    }

    @Override
    public String toString() {
        return text;
    }
}
