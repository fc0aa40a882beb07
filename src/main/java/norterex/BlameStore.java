package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The blame results of a view by commit, kept so that going back to a revision needs no new
 * blame. A bounded store forgets the oldest results beyond its limit.
 * <p>
 * It also holds the lines of the blamed file, each with the annotation of the commit that last
 * changed it: a writer fills them in, and {@link #finish()} ends writing.
 */
public final class BlameStore {

    private static final int LIMIT = 16;

    private final Map<String, BlameModel> results;
    private final List<String> lines = new ArrayList<>();
    private final List<BlameLine> annotations = new ArrayList<>();
    private final List<Integer> originalLines = new ArrayList<>();
    @Nullable
    private BlameLine openingAnnotation;
    private boolean writing;
    private boolean finished;

    public BlameStore(boolean bounded) {
        this.results = new LinkedHashMap<String, BlameModel>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, BlameModel> eldest) {
                return bounded && size() > LIMIT;
            }
        };
    }

    public synchronized void put(@NotNull CommitId commit, @NotNull BlameModel model) {
        results.put(commit.getValue(), model);
    }

    @Nullable
    public synchronized BlameModel get(@NotNull CommitId commit) {
        return results.get(commit.getValue());
    }

    /**
     * Starts writing the lines of the file. The opening annotation is the one of the blamed
     * revision itself.
     */
    @NotNull
    public synchronized BlameWriter openWriter(@NotNull BlameLine openingAnnotation) {
        Assertions.check(!writing && !finished);
        this.openingAnnotation = openingAnnotation;
        this.writing = true;
        return (text, annotation, originalLine) -> {
            synchronized (BlameStore.this) {
                Assertions.check(writing);
                lines.add(new String(text, StandardCharsets.UTF_8));
                annotations.add(annotation);
                originalLines.add(originalLine);
            }
            return () -> {
            };
        };
    }

    /**
     * Ends writing; the lines are complete from now on.
     */
    public synchronized void finish() {
        writing = false;
        finished = true;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    @Nullable
    public synchronized BlameLine getOpeningAnnotation() {
        return openingAnnotation;
    }

    public synchronized int getLineCount() {
        return lines.size();
    }

    @NotNull
    public synchronized String getLine(int index) {
        return lines.get(index);
    }

    @NotNull
    public synchronized BlameLine getAnnotation(int index) {
        return annotations.get(index);
    }

    /**
     * The number of the line in the annotated commit, null when unknown.
     */
    @Nullable
    public synchronized Integer getOriginalLine(int index) {
        return originalLines.get(index);
    }

    /**
     * The written lines, joined with line ends.
     */
    @NotNull
    public synchronized String getText() {
        return String.join("\n", lines);
    }
}
