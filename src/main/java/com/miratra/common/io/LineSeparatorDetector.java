/*
 * Wraps a reader and sets one flag per separator kind as characters pass through either read
 * method; a CR is held in pendingCr until the next character shows whether it starts a CRLF.
 * getLineSeparators turns the flags into a single result and may be called at any time, counting a
 * still-pending CR as a lone CR.
 */
package com.miratra.common.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import com.miratra.q.io.LineSeparators;
import org.jetbrains.annotations.NotNull;

/**
 * Passes the characters of a reader through and notes which line separators they contain; the
 * result is complete once the reader has been read to its end.
 */
public final class LineSeparatorDetector extends FilterReader {

    private boolean lf;
    private boolean cr;
    private boolean crlf;
    private boolean pendingCr;

    public LineSeparatorDetector(@NotNull Reader in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        final int c = super.read();
        if (c < 0) {
            finish();
        }
        else {
            accept((char) c);
        }
        return c;
    }

    @Override
    public int read(@NotNull char[] buffer, int offset, int length) throws IOException {
        final int count = super.read(buffer, offset, length);
        if (count < 0) {
            finish();
        }
        for (int i = 0; i < count; i++) {
            accept(buffer[offset + i]);
        }
        return count;
    }

    @NotNull
    public LineSeparators getLineSeparators() {
        // Counts the kinds seen; e.g. the text "a\r\nb\n" sets crlf and lf, giving 2 and so MIXED.
        final int kinds = (lf ? 1 : 0) + (cr || pendingCr ? 1 : 0) + (crlf ? 1 : 0);
        if (kinds > 1) {
            return LineSeparators.MIXED;
        }
        if (crlf) {
            return LineSeparators.CRLF;
        }
        if (lf) {
            return LineSeparators.LF;
        }
        if (cr || pendingCr) {
            return LineSeparators.CR;
        }
        return LineSeparators.NONE;
    }

    private void accept(char c) {
        if (pendingCr) {
            pendingCr = false;
            // A CR followed by LF counts only as CRLF, so this LF must not also set lf.
            if (c == '\n') {
                crlf = true;
                return;
            }
            cr = true;
        }
        if (c == '\r') {
            pendingCr = true;
        }
        else if (c == '\n') {
            lf = true;
        }
    }

    // A CR at the very end stands alone.
    private void finish() {
        if (pendingCr) {
            pendingCr = false;
            cr = true;
        }
    }
}
