package com.miratra.common.io;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.jetbrains.annotations.NotNull;

/**
 * Renders simple markup: text between two '*' is shown bold, the '*' themselves are dropped.
 */
public final class MarkupFormatter {

    /**
     * The text without the markers.
     */
    @NotNull
    public String getPlainText(@NotNull String markup) {
        return markup.replace("*", "");
    }

    /**
     * The bold ranges, as offsets into the plain text.
     */
    @NotNull
    public StyleRange[] getStyles(@NotNull String markup) {
        List<StyleRange> ranges = new ArrayList<>();
        int plainOffset = 0;
        int start = -1;
        for (int i = 0; i < markup.length(); i++) {
            if (markup.charAt(i) == '*') {
                if (start < 0) {
                    start = plainOffset;
                } else {
                    if (plainOffset > start) {
                        ranges.add(new StyleRange(start, plainOffset - start, null, null, SWT.BOLD));
                    }
                    start = -1;
                }
            } else {
                plainOffset++;
            }
        }
        return ranges.toArray(new StyleRange[0]);
    }
}
