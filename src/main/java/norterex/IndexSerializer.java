/*
 * Turns a TextDocument into bytes using a given encoding and format. At construction it records
 * whether that encoding is ASCII compatible, which IndexEntryWriter uses to decide on the
 * mixed-ending check and CRLF conversion.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class IndexSerializer {
    @NotNull
    private final TextDocument index;
    @NotNull
    private final com.miratra.common.io.TextStreamFactory encoding;
    @NotNull
    private final com.miratra.common.io.TextFormat format;
    final boolean asciiCompatible;

    public IndexSerializer(@NotNull final TextDocument index, @NotNull final com.miratra.common.io.TextStreamFactory encoding, @NotNull final com.miratra.common.io.TextFormat format) {
        this.index = index;
        this.encoding = encoding;
        this.format = format;

        // UTF-8 writes "\r\n" as 0x0D 0x0A and counts as compatible. UTF-16 produces zero bytes
        // and does not. An empty output also counts as compatible, and an IOException leaves the
        // value false.
        boolean compatible = false;
        // the encoding is regarded as ASCII compatible if it writes CR/LF without zero bytes
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Writer writer = encoding.createWriter(stream);
            writer.write("\r\n");
            writer.flush();
            byte[] out = stream.toByteArray();
            compatible = true;
            for (final byte b : out) {
                if (b == 0) {
                    compatible = false;
                    break;
                }
            }
        } catch (IOException e) {
            // regard the encoding as not ASCII compatible
        }
        this.asciiCompatible = compatible;
    }

    /**
     * On a CharacterCodingException the partial output is discarded and the whole document is
     * written again in UTF-8. Other IOExceptions propagate. Closing the writer flushes the buffer
     * before the bytes are taken.
     */
    protected byte[] toBytes() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // fall back to UTF-8 if the content can't be encoded
        try (Writer writer = new BufferedWriter(this.encoding.createWriter(stream))) {
            DocumentTextWriter.write(this.index, writer, this.format);
        } catch (CharacterCodingException e) {
            IndexEntryWriter.LOG.warn("Failed to convert Index content to bytes with default/detected encoding; trying with UTF-8");

            stream = new ByteArrayOutputStream();

            try (Writer writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8))) {
                DocumentTextWriter.write(this.index, writer, this.format);
            }
        }

        return stream.toByteArray();
    }
}
