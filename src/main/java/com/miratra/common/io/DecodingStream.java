package com.miratra.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a UTF-8 text file (a leading byte order mark is skipped) and notes the line separator
 * the text uses, i.e. the first one met.
 */
public final class DecodingStream extends Reader {

    private final InputStream input;
    private final Info info = new Info();
    @Nullable
    private Reader reader;
    // a CR at the end of the last chunk, not yet known to be followed by LF
    private boolean pendingCr;

    public DecodingStream(@NotNull InputStream input) {
        this.input = input;
    }

    /**
     * What was learned about the text read so far.
     */
    @NotNull
    public Info getInfo() {
        return info;
    }

    @Override
    public int read(@NotNull char[] buffer, int offset, int length) throws IOException {
        final int read = getReader().read(buffer, offset, length);
        if (read < 0) {
            if (pendingCr && info.encoding == null) {
                info.encoding = LineSeparator.CR;
            }
            pendingCr = false;
            return read;
        }
        for (int i = offset; i < offset + read && info.encoding == null; i++) {
            final char c = buffer[i];
            if (pendingCr) {
                info.encoding = c == '\n' ? LineSeparator.CRLF : LineSeparator.CR;
                pendingCr = false;
            } else if (c == '\n') {
                info.encoding = LineSeparator.LF;
            } else if (c == '\r') {
                pendingCr = true;
            }
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    @NotNull
    private Reader getReader() throws IOException {
        if (reader == null) {
            final PushbackInputStream in = new PushbackInputStream(input, 3);
            final byte[] bom = new byte[3];
            int read = 0;
            while (read < 3) {
                final int n = in.read(bom, read, 3 - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            final boolean hasBom = read == 3 && (bom[0] & 0xff) == 0xef && (bom[1] & 0xff) == 0xbb && (bom[2] & 0xff) == 0xbf;
            if (!hasBom && read > 0) {
                in.unread(bom, 0, read);
            }
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        return reader;
    }

    public static final class Info {
        @Nullable
        private LineSeparator encoding;

        /**
         * The line separator of the text, or null if no line has ended yet.
         */
        @Nullable
        public LineSeparator getEncoding() {
            return encoding;
        }
    }
}
