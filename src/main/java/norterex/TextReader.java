package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads text blobs for the SVN conversion.
 */
public final class TextReader {
    private TextReader() {
    }

    /**
     * Reads the blob and reports its line ending style ("CRLF", "CR" or "LF", by the first line
     * ending; "LF" without any) in styleHolder[0] and its size in sizeHolder[0].
     */
    public static void read(@NotNull GitSvnRepository repository, @NotNull GitObjectId blobId, @NotNull String[] styleHolder, @NotNull long[] sizeHolder) {
        byte[] content = repository.readBlob(blobId);
        sizeHolder[0] = content.length;
        styleHolder[0] = lineEndingOf(content);
    }

    /**
     * MD5 of the stream's content as lower-case hex, as SVN uses for text; with normalize, CRLF is
     * read as LF.
     */
    @NotNull
    public static String computeChecksum(@NotNull InputStream source, boolean normalize) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            boolean pendingCr = false;
            int count;
            while ((count = source.read(buffer)) != -1) {
                if (!normalize) {
                    digest.update(buffer, 0, count);
                    continue;
                }
                for (int i = 0; i < count; i++) {
                    byte b = buffer[i];
                    if (pendingCr && b != '\n') {
                        digest.update((byte) '\r');
                    }
                    pendingCr = b == '\r';
                    if (!pendingCr) {
                        digest.update(b);
                    }
                }
            }
            if (pendingCr) {
                digest.update((byte) '\r');
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    private static String lineEndingOf(@Nullable byte[] content) {
        if (content == null) {
            return "LF";
        }
        for (int i = 0; i < content.length; i++) {
            if (content[i] == '\r') {
                return i + 1 < content.length && content[i + 1] == '\n' ? "CRLF" : "CR";
            }
            if (content[i] == '\n') {
                return "LF";
            }
        }
        return "LF";
    }
}
