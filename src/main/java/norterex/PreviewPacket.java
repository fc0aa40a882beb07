/*
 * Background job that loads one item's two texts, diffs them and posts the outcome to the
 * ChangesPreview on the display thread. run reports the item's root path to the result listener
 * before any work starts and null when the work ends. compute loads the pair, optionally
 * normalizes it, and calls createDiffContent. That method matches normalized lines, adds blocks
 * for lines that differ only in their line separator, and aligns the result against the raw lines.
 * Cancellation, a missing pair and failures each post an emptied or error view instead of a diff.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreviewPacket implements RefListFilter {

    private static final JdkLogger LOG = LoggerFactory.getLogger("sc.comparePreview.packet");

    /**
     * The item key; every result this packet posts carries it.
     */
    private final Object source;
    private final DiffProvider contentSource;
    private final boolean ignoreLineSeparators;
    private final ChangesPreview listener;
    private final CompareOptions compareOptions;
    private final PreviewResultListener resultListener;
    /**
     * Called at most once per run, on the display thread, because a get may consume the pending
     * mode.
     */
    private final Supplier actionSupplier;
    /**
     * Passed unchanged to DiffProvider.load.
     */
    private final boolean compactDisplay;

    /**
     * The texts are diffed only when both sides have lines and their lineSeparatorsUnsure flags
     * agree. Otherwise diffs and alignment are null, and the result still carries the raw lines,
     * the modes, the message and the binary flag. The result's unsure flag is set when either side
     * is unsure, and symbolicChange fills both label slots.
     */
    public static DiffContent createDiffContent(@Nullable Object source,
                                                @Nullable List<String> lines1,
                                                boolean lineSeparatorsUnsure,
                                                @NotNull BlockMode firstContent,
                                                @Nullable List<String> lines2,
                                                boolean lineSeparatorsUnsure2,
                                                @NotNull BlockMode secondContent,
                                                CompareOptions options, @Nullable String symbolicChange,
                                                boolean binary,
                                                @Nullable String message,
                                                DiffOptions monitor)
            throws ComparisonCancelledException
    {
        List diffs;
        DiffAlignment alignment;
        if (lines1 != null && lines2 != null && lineSeparatorsUnsure == lineSeparatorsUnsure2)
        {
            String[] lines1Array = lines1.toArray(new String[0]);
            String[] lines2Array = lines2.toArray(new String[0]);

            // Matching runs on normalized copies, so lines that are equal after
            // StringNormalizer.normalize count as unchanged; the raw arrays are kept for the
            // separator checks and the alignment.
            String[] normalized1 = normalizeLines(lines1Array);
            String[] normalized2 = normalizeLines(lines2Array);

            LineSequence filteredLines = new LineSequence(normalized1, normalized2);
            LineMatcherOptions lineMatcher = options.getLineOptions();
            MatchOptions matchOptions = options.getMatchOptions();
            ChangeSearch changeSearch = new ChangeSearch(filteredLines,
                    lineMatcher, monitor, matchOptions.getFlags());

            List changes = changeSearch.search();
            // Adds blocks for unchanged line pairs whose separators differ, keeping all blocks in
            // position order.
            changes = collectChanges(lines1Array, lines2Array, changes);

            LineSequence sequence = new LineSequence(lines1Array, lines2Array);

            // Tells the aligner whether the two original lists are entirely equal.
            boolean complete = ContentComparer.equalLists(lines1, lines2);
            Pair alignerResult = DiffAligner.align(sequence,
                    changes, new HashSet(), options, complete, monitor);
            // Pair's fields are untyped, so these casts rely on the aligner returning the diff
            // list first and the alignment second.
            diffs = (List) alignerResult.first;
            alignment = (DiffAlignment) alignerResult.second;
        } else {
            diffs = null;
            alignment = null;
        }

        return new DiffContent(source, lines1, lines2, diffs, alignment,
                firstContent, secondContent,
                symbolicChange, symbolicChange,
                lineSeparatorsUnsure || lineSeparatorsUnsure2, binary, message);
    }

    public PreviewPacket(Object source, DiffProvider contentSource, boolean ignoreLineSeparators,
                         ChangesPreview listener, CompareOptions compareOptions,
                         PreviewResultListener resultListener, @NotNull Supplier actionSupplier,
                         boolean compactDisplay) {
        this.source = source;
        this.contentSource = contentSource;
        this.ignoreLineSeparators = ignoreLineSeparators;
        this.listener = listener;
        this.compareOptions = compareOptions;
        this.resultListener = resultListener;
        this.actionSupplier = actionSupplier;
        this.compactDisplay = compactDisplay;
    }

    // -------------------------------------------------------------------------
    // Implementation of RefListFilter
    // -------------------------------------------------------------------------
    @Override
    public String getName() {
        return "Compare-Preview";
    }

    @Override
    public void run(@NotNull ProgressMonitor monitor) {
        // The root is reported first so the context shows the path while loading; the finally
        // clears it with null on every exit, including cancellation and failures.
        resultListener.onResult(contentSource.getRoot());
        try {
            compute(monitor);
        } catch (ComparisonCancelledException ex) {
            // Cancellation empties the shown content for this key instead of leaving a partial
            // result.
            ResourceManager.runAsyncFor(() -> listener.setContent(source, null, null, Mode.NONE),
                    listener);
        } catch (Throwable t) {
            // Any other failure, including unchecked ones, is logged and shown as an error for
            // this key.
            LOG.error("", t);

            ResourceManager.runAsyncFor(() -> listener.showError(source, t),
                    listener);
        } finally {
            resultListener.onResult(null);
        }
    }

    private void compute(@NotNull ProgressMonitor monitor) throws IOException, ComparisonCancelledException {
        PreviewPair pair;
        try {
            pair = contentSource.load(compactDisplay, monitor);
        } catch (MissingCredentialsException ex) {
            // Missing credentials end the job quietly, and nothing is posted for this key.
            return;
        }
        // With no pair there is nothing to compare, so the content is emptied.
        if (pair == null) {
            ResourceManager.runAsyncFor(() -> listener.setContent(source, null, null, Mode.NONE),
                    listener);
            return;
        }
        // When separators are ignored, the pair is replaced by a copy with normalized sides before
        // any lines are read.
        if (ignoreLineSeparators) pair = PreviewPair.copyOf(pair);

        PreviewText firstText = pair.getFirstText();
        PreviewText secondText = pair.getSecondText();
        // A side without lines yields null, which makes createDiffContent skip the diff.
        List<String> lines1 = firstText.hasLines() ? firstText.getLines() : null;
        List<String> lines2 = secondText.hasLines() ? secondText.getLines() : null;
        BlockMode firstSource = pair.getFirstContent();
        BlockMode secondSource = pair.getSecondContent();
        RepoPath root = contentSource.getRoot();
        DiffContent diff = createDiffContent(source, lines1, firstText.isLineSeparatorsUnsure(), firstSource, lines2, secondText.isLineSeparatorsUnsure(), secondSource, compareOptions, root.getPath(),
                firstText.isBinary() || secondText.isBinary(),
                pair.getLabel(),
                () -> {
                    // This callback goes to both the search and the aligner; once the monitor is
                    // cancelled it throws, and run turns that into an emptied view.
                    if (monitor.isCancelled()) throw new ComparisonCancelledException();
                });
        // only the result for the current key takes the requested mode: a stale one, which setContent drops, leaves it to the next
        ResourceManager.runAsyncFor(() -> listener.setContent(source, contentSource, diff, listener.getCurrentKey() == source ? (Mode) actionSupplier.get() : Mode.NONE), listener);
    }

    private static List collectChanges(String[] lines1, String[] lines2, List changes) {
        List result = new ArrayList(changes.size());
        int start1 = 0, start2 = 0; // Start of unchanged range relative to current file

        for (ChangeBlock block : (List<ChangeBlock>) changes) {
            scanRange(start1, block.getStart1(), lines1, start2, block.getStart2(), lines2, result);

            result.add(block);

            start1 = block.getEnd1() + 1; // First unchanged line in file 1
            start2 = block.getEnd2() + 1; // First unchanged line in file 2
        }

        scanRange(start1, lines1.length, lines1, start2, lines2.length, lines2, result);

        return result;
    }

    /**
     * Walks both ranges in step, comparing the separator detected on each line pair. A run of
     * consecutive mismatching pairs becomes one ChangeBlock: it starts at the first pair, and
     * extend is called for each further pair. A matching pair ends the run. Example: mismatches at
     * pairs 10/12 and 11/13 give one block started as (10,10,12,12) and then extended once.
     */
    private static void scanRange(int start1, int end1, String[] lines1, int start2, int end2, String[] lines2, List changes) {
        // An unchanged stretch must be equally long on both sides; if it is not, the assertion
        // fails.
        Assertions.check(end1-start1 == end2-start2);

        ChangeBlock lastChange = null;
        int linesScanned = start1;
        int line2Scanned = start2;

        while (linesScanned < end1) {
            String line1 = lines1[linesScanned];
            String line2 = lines2[line2Scanned];

            String eol1 = StringHelpers.detectLineSeparator(line1);
            String eol2 = StringHelpers.detectLineSeparator(line2);

            if (Objects.equals(eol1, eol2)) {
                lastChange = null;
            } else {
                // A line with no separator is allowed only as the last line of either file, and it
                // ends the scan of this range.
                if (eol1.length() == 0 || eol2.length() == 0) {
                    // Either last line of file 1 or 2
                    Assertions.check(linesScanned == lines1.length - 1 || line2Scanned == lines2.length - 1);
                    return;
                }

                if (lastChange != null) {
                    lastChange.extend();
                } else {
                    lastChange = new ChangeBlock(linesScanned, linesScanned, line2Scanned, line2Scanned);

                    changes.add(lastChange);
                }
            }

            linesScanned++;
            line2Scanned++;
        }
    }

    @NotNull
    private static String[] normalizeLines(String[] lines) {
        String[] normalized = new String[lines.length];
        for (int line = 0; line < lines.length; line++) {
            normalized[line] = StringNormalizer.normalize(lines[line]);
        }
        return normalized;
    }
}
