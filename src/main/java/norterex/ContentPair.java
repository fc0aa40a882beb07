package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.miratra.common.io.FileContent;
import com.miratra.common.io.LineEnding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a change, loaded as text for the preview.
 */
public final class ContentPair implements PreviewSide {
    /** Lines read for the quick first display, before the complete load. */
    private static final int FIRST_LOAD_LINES = 1000;

    @NotNull
    private final ContentSide first;
    @NotNull
    private final ContentSide second;

    private ContentPair(@NotNull ContentSide first, @NotNull ContentSide second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Loads both sides. A missing side (null) counts as empty text.
     *
     * @param firstContent   how the first side's text is decoded
     * @param secondContent  how the second side's text is decoded
     * @param firstEncoding  an encoding to use instead of the first content's, or null
     * @param secondEncoding an encoding to use instead of the second content's, or null
     * @param settings       the size limit for texts; null for none
     * @param complete       false to read only the first lines, for a quick first display
     * @throws GitException  when the monitor is cancelled
     */
    @NotNull
    public static ContentPair create(@NotNull LocalContent firstContent, @NotNull LocalContent secondContent,
                                     @Nullable FileContent first, @Nullable FileContent second,
                                     @Nullable String firstEncoding, @Nullable String secondEncoding,
                                     @Nullable DiffSettings settings, boolean complete,
                                     @Nullable ProgressMonitor monitor) throws IOException, GitException {
        final ContentSide firstSide = load(first, firstContent, firstEncoding, settings, complete, monitor);
        final ContentSide secondSide = load(second, secondContent, secondEncoding, settings, complete, monitor);
        return new ContentPair(firstSide, secondSide);
    }

    @NotNull
    @Override
    public ContentSide getFirst() {
        return first;
    }

    @NotNull
    @Override
    public ContentSide getSecond() {
        return second;
    }

    @NotNull
    private static ContentSide load(@Nullable FileContent content, @NotNull LocalContent localContent, @Nullable String encoding,
                                    @Nullable DiffSettings settings, boolean complete,
                                    @Nullable ProgressMonitor monitor) throws IOException, GitException {
        checkCancelled(monitor);
        if (content == null) {
            return new ContentSide(new ArrayList<>(), false, false, false, LineEnding.NONE);
        }

        final long maxSize = settings != null ? settings.getMaxTextSize() : Long.MAX_VALUE;
        final byte[] bytes;
        try (InputStream stream = content.openStream()) {
            bytes = readLimited(stream, maxSize, monitor);
        } catch (CancelledRuntime e) {
            throw new AbortedException(e);
        }
        if (bytes == null) {
            return new ContentSide(new ArrayList<>(), false, true, false, LineEnding.NONE);
        }
        if (ContentDetector.isBinary(bytes, bytes.length)) {
            return new ContentSide(new ArrayList<>(), true, false, false, LineEnding.NONE);
        }

        final StringBuilder text = new StringBuilder();
        try (Reader reader = encoding != null
                             ? new InputStreamReader(new ByteArrayInputStream(bytes), Charset.forName(encoding))
                             : localContent.createReader(new ByteArrayInputStream(bytes))) {
            final char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                text.append(buffer, 0, read);
            }
        }

        final List<String> lines = splitLines(text, complete ? Integer.MAX_VALUE : FIRST_LOAD_LINES);
        return new ContentSide(lines, false, false, !complete, LineEnding.detect(text));
    }

    /** The bytes of the stream, or null if there are more than maxSize. */
    @Nullable
    private static byte[] readLimited(@NotNull InputStream stream, long maxSize, @Nullable ProgressMonitor monitor)
            throws IOException, GitException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = stream.read(buffer)) >= 0) {
            total += read;
            if (total > maxSize) {
                return null;
            }
            out.write(buffer, 0, read);
            checkCancelled(monitor);
        }
        return out.toByteArray();
    }

    /** The lines of the text, each with its separator, at most maxLines of them. */
    @NotNull
    private static List<String> splitLines(@NotNull CharSequence text, int maxLines) {
        final List<String> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length() && lines.size() < maxLines; i++) {
            final char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                lines.add(text.subSequence(start, i + 1).toString());
                start = i + 1;
            }
        }
        if (start < text.length() && lines.size() < maxLines) {
            lines.add(text.subSequence(start, text.length()).toString());
        }
        return lines;
    }

    private static void checkCancelled(@Nullable ProgressMonitor monitor) throws GitException {
        if (monitor != null && monitor.isCancelled()) {
            throw new GitException();
        }
    }
}
