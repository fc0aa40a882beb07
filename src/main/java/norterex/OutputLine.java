/*
 * Immutable output line with error, command and markup flags, read by OutputBlock and drawn by
 * OutputLineEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class OutputLine {
    private final String text;
    private final boolean error;
    private final boolean command;
    private final boolean markup;

    public OutputLine(@NotNull String line, boolean error, boolean command, boolean markup) {
        // Each tab or carriage return becomes exactly one space, so the text length is unchanged.
        this.text = line.replace('\t', ' ').replace('\r', ' ');
        this.error = error;
        this.command = command;
        this.markup = markup;
    }

    @Override
    public String toString() {
        StringBuilder local = new StringBuilder();
        // A command gets "$ " even if it is also an error; a plain error "x" prints as "! x".
        if (this.command) {
            local.append("$ ");
        } else if (this.error) {
            local.append("! ");
        }

        local.append(this.text);
        return local.toString();
    }

    public String getText() {
        return this.text;
    }

    public boolean isError() {
        return this.error;
    }

    boolean isCommand() {
        return this.command;
    }

    boolean isMarkup() {
        return this.markup;
    }
}
