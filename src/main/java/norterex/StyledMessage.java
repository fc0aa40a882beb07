/*
 * Builds a message by appending to a text buffer and recording a bold range for each label at its
 * offset. applyTo then puts the text and the ranges into a StyledText.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * A one-line message of plain text and bold labels, shown in a StyledText.
 */
public final class StyledMessage {
    private final StringBuilder text = new StringBuilder();
    private final List<StyleRange> ranges = new ArrayList<>();

    public void append(@NotNull String value) {
        text.append(value);
    }

    /**
     * Appends text shown in bold.
     */
    public void appendLabel(@NotNull String label) {
        final StyleRange range = new StyleRange();
        // The start is taken before appending: after "Branch: " (8 characters), the label "main"
        // gets start 8 and length 4.
        range.start = text.length();
        range.length = label.length();
        range.fontStyle = SWT.BOLD;
        ranges.add(range);
        text.append(label);
    }

    @NotNull
    public String getText() {
        return text.toString();
    }

    public void applyTo(@NotNull StyledText styledText) {
        styledText.setText(text.toString());
        // The ranges go in after the text, since their offsets refer to it.
        styledText.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }
}
