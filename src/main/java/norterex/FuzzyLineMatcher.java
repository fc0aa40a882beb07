/*
 * Finds blocks of right-side lines that resemble one given left line, tolerating whitespace and
 * small character edits. align pairs the left line with each right line and keeps pairs whose
 * single-line similarity reaches the threshold. It then grows each kept pair into a multi-line
 * block, backwards and then forwards, while the larger window still scores above a fraction of the
 * single-line score. similarity strips whitespace, diffs the joined text character by character,
 * and reports how much of the covered lines stayed unchanged. A right line that already lies
 * inside a block found for the same left line starts no new block.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FuzzyLineMatcher implements LineAligner {
    /**
     * The minimum similarity a single-line pair needs to start a block; similarity also uses it as
     * the region score below which it returns null.
     */
    private final double threshold;
    /**
     * An extended window is accepted only if its similarity exceeds this fraction of the starting
     * pair's score; with 0.75 and a starting score of 0.8, the bar is 0.6.
     */
    private final double overlapFactor;
    private final int maxWindow;

    public static FuzzyLineMatcher create() {
        return new FuzzyLineMatcher(0.6D, 50);
    }

    private FuzzyLineMatcher(double threshold, int maxWindow) {
        this.threshold = threshold;
        this.overlapFactor = 0.75D;
        this.maxWindow = maxWindow;
    }

    @Override
    public List align(List leftLines, int leftIndex, List rightLines, PathAtCommit ref, int leftHint, int rightHint) throws IOException {
        ArrayList blocks = new ArrayList();

        // Right lines are scanned in order, so blocks are listed by the right line they grew from.
        for(int rightIndex = 0; rightIndex < rightLines.size(); ++rightIndex) {
            if (!isCovered(leftIndex, rightIndex, blocks)) {
                Double initial = similarity(leftLines.subList(leftIndex, leftIndex + 1), rightLines.subList(rightIndex, rightIndex + 1), this.threshold);
                // A null score means the pair failed the region check inside similarity; a pair is
                // kept when its score is at least the threshold.
                if (initial != null && !(initial < this.threshold)) {
                    Double best = initial;
                    int leftStart = leftIndex;
                    int rightStart = rightIndex;

                    // extend the block backwards while the similarity stays close to the single-line score
                    for(int back = 1; back <= Math.min(leftIndex, rightIndex); ++back) {
                        // Every backward distance up to the nearer list start is tried, even after
                        // a rejected one, so the longest accepted window wins; the window always
                        // ends at the starting pair.
                        Double candidate = similarity(leftLines.subList(leftIndex - back, leftIndex + 1), rightLines.subList(rightIndex - back, rightIndex + 1), this.threshold);
                        // Example: with threshold 0.6 and an initial score of 0.8, a candidate
                        // must be above 0.6, and it is non-null only if its region score already
                        // reached 0.6.
                        if (candidate != null && candidate > this.overlapFactor * initial) {
                            leftStart = leftIndex - back;
                            rightStart = rightIndex - back;
                            best = candidate;
                        }
                    }

                    // The forward pass keeps the start found above and only moves the end; the
                    // loop bound keeps both window ends within their lists.
                    int leftEnd = leftIndex;
                    int rightEnd = rightIndex;

                    // then extend it forwards in the same way
                    for(int ahead = 1; ahead < Math.min(rightLines.size() - rightIndex, leftLines.size() - leftIndex); ++ahead) {
                        Double candidate = similarity(leftLines.subList(leftStart, leftIndex + ahead + 1), rightLines.subList(rightStart, rightIndex + ahead + 1), this.threshold);
                        if (candidate != null && candidate > this.overlapFactor * initial) {
                            leftEnd = leftIndex + ahead;
                            rightEnd = rightIndex + ahead;
                            best = candidate;
                        }
                    }

                    // Columns run from 0 to the last character of each end line. leftIndex and
                    // rightIndex record the pair the block grew from. best holds the score of the
                    // last accepted window, or the single-line score if no window was accepted.
                    blocks.add(new AlignmentBlock(leftStart, 0, leftEnd, ((String)leftLines.get(leftEnd)).length() - 1, leftIndex, rightStart, 0, rightEnd, ((String)rightLines.get(rightEnd)).length() - 1, rightIndex, best.doubleValue()));
                }
            }
        }

        return blocks;
    }

    /**
     * Scores how alike two line windows are, ignoring whitespace. It returns null when the
     * matched-character score over the whole texts is below minScore. Otherwise it returns the
     * lower of the two sides' unchanged-character densities over the lines that the region spans.
     */
    @Nullable
    private static Double similarity(List leftLines, List rightLines, double minScore) throws IOException {
        ControlPair left = compact(leftLines);
        ControlPair right = compact(rightLines);
        String leftText = (String)left.first;
        int leftLength = leftText.length();
        String rightText = (String)right.first;
        int rightLength = rightText.length();
        CharDiffInput input = new CharDiffInput(leftText, rightText);
        CharComparator comparator = new CharComparator(input);
        CharDiffAlgorithm algorithm = new CharDiffAlgorithm(input, comparator, DiffStrategy.DEFAULT);

        List hunks;
        try {
            List rawHunks = algorithm.computeHunks();
            HunkNormalizer normalizer = new HunkNormalizer(input, NormalizeMode.DEFAULT);
            hunks = normalizer.normalize(rawHunks);
        } catch (DiffException e) {
            // The diff library's failure is wrapped so that callers only handle IOException.
            throw new IOException(e);
        }

        // bits stay set for characters outside of any changed hunk
        BitSet leftUnchanged = new BitSet(leftLength);
        leftUnchanged.set(0, leftLength);
        BitSet rightUnchanged = new BitSet(rightLength);
        rightUnchanged.set(0, rightLength);
        Iterator hunkIterator = hunks.iterator();

        while(hunkIterator.hasNext()) {
            DiffHunk hunk = (DiffHunk)hunkIterator.next();
            int leftStart = hunk.getLeftStart();
            int leftEnd = hunk.getLeftEnd();
            int rightStart = hunk.getRightStart();
            int rightEnd = hunk.getRightEnd();
            // Hunk end offsets are inclusive here, hence end + 1 as the exclusive bound for clear;
            // characters that stay set count as unchanged.
            leftUnchanged.clear(leftStart, leftEnd + 1);
            rightUnchanged.clear(rightStart, rightEnd + 1);
        }

        HunkLookup lookup = new HunkLookup(hunks, leftLength);
        MatchRegion region = new MatchRegion(0, leftLength, rightLength, 1073741823, leftUnchanged, rightUnchanged, lookup);
        MatchRegion endRegion = new MatchRegion(0, leftLength, rightLength, 1073741823, leftUnchanged, rightUnchanged, lookup);
        // score takes the smaller of the left and right matched fractions, so both sides must be
        // largely matched to pass.
        double regionScore = score(region);
        if (regionScore < minScore) {
            return null;
        } else {
            // The character span runs from the region start to the last character of the end
            // region; findRange turns it into a line span on each compacted side.
            int leftFrom = region.getLeftStart();
            int rightFrom = region.getRightStart();
            int leftTo = endRegion.getLeftStart() + endRegion.getLeftLength() - 1;
            int rightTo = endRegion.getRightStart() + endRegion.getRightLength() - 1;
            ControlPair leftRange = findRange(leftFrom, leftTo, left);
            ControlPair rightRange = findRange(rightFrom, rightTo, right);
            int leftFirstLine = (Integer)leftRange.first;
            int leftLastLine = (Integer)leftRange.second;
            int rightFirstLine = (Integer)rightRange.first;
            int rightLastLine = (Integer)rightRange.second;
            // Example: if the left lines cover characters 0..9 with 8 unchanged (0.8) and the
            // right lines cover 0..4 with 3 unchanged (0.6), the result is 0.6.
            return Math.min(density(boundaryStart(leftFirstLine, (int[])left.second), boundaryEnd(leftLastLine, (int[])left.second), leftUnchanged), density(boundaryStart(rightFirstLine, (int[])right.second), boundaryEnd(rightLastLine, (int[])right.second), rightUnchanged));
        }
    }

    /**
     * Returns true when a block's inclusive left line range contains leftIndex and its inclusive
     * right line range contains rightIndex; the inner loop skips blocks whose left range misses,
     * and the outer loop skips those whose right range misses.
     */
    private static boolean isCovered(int leftIndex, int rightIndex, List blocks) {
        Iterator blockIterator = blocks.iterator();

        AlignmentBlock block;
        do {
            do {
                if (!blockIterator.hasNext()) {
                    return false;
                }

                block = (AlignmentBlock)blockIterator.next();
            } while(block.getLeftStartLine() > leftIndex || leftIndex > block.getLeftEndLine());
        } while(block.getRightStartLine() > rightIndex || rightIndex > block.getRightEndLine());

        return true;
    }

    private static int boundaryStart(int line, int[] lineEnds) {
        return line == 0 ? 0 : lineEnds[line - 1] + 1;
    }

    /**
     * Gives the last character offset of a line, inclusive.
     */
    private static int boundaryEnd(int line, int[] lineEnds) {
        return lineEnds[line];
    }

    /**
     * Returns the fraction of set bits in the inclusive range from..to; for example, 10..19 with 8
     * set bits gives 0.8.
     */
    private static double density(int from, int to, BitSet bits) {
        int count = 0;

        for(int index = from; index <= to; ++index) {
            count += bits.get(index) ? 1 : 0;
        }

        return (double)count / (double)(to - from + 1);
    }

    /**
     * Returns 0 when either side is empty, so an empty side fails any positive threshold.
     */
    private static double score(MatchRegion region) {
        int leftLength = region.getLeftLength();
        int rightLength = region.getRightLength();
        if (leftLength != 0 && rightLength != 0) {
            double leftRatio = (double)region.getLeftMatchCount() / (double)leftLength;
            double rightRatio = (double)region.getRightMatchCount() / (double)rightLength;
            return Math.min(leftRatio, rightRatio);
        } else {
            return 0.0D;
        }
    }

    /**
     * Character.isWhitespace decides what is dropped, so indentation and inner spaces do not
     * affect similarity.
     */
    private static String stripWhitespace(String text) {
        StringBuilder builder = new StringBuilder();

        for(int index = 0; index < text.length(); ++index) {
            char ch = text.charAt(index);
            if (!Character.isWhitespace(ch)) {
                builder.append(ch);
            }
        }

        return builder.toString();
    }

    // joins the lines without whitespace and records the last character offset of each line
    private static ControlPair compact(List lines) {
        StringBuilder builder = new StringBuilder();
        ArrayList lineEnds = new ArrayList();
        Iterator lineIterator = lines.iterator();

        while(lineIterator.hasNext()) {
            String line = (String)lineIterator.next();
            builder.append(stripWhitespace(line));
            // Example: the lines "a b" and "cd" give "abcd" with ends {1, 3}; an empty line
            // repeats the previous end, and an empty first line records -1.
            lineEnds.add(builder.length() - 1);
        }

        int[] ends = new int[lineEnds.size()];

        for(int index = 0; index < lineEnds.size(); ++index) {
            ends[index] = (Integer)lineEnds.get(index);
        }

        return new ControlPair(builder.toString(), ends);
    }

    private static ControlPair findRange(int from, int to, ControlPair compacted) {
        int firstLine = -1;
        int lastLine = -1;
        int[] lineEnds = (int[])compacted.second;

        for(int index = 0; index < lineEnds.length; ++index) {
            int lineEnd = lineEnds[index];
            // Uses greater-or-equal, so a range starting exactly on a line's last character
            // begins on that line.
            if (firstLine == -1 && lineEnd >= from) {
                firstLine = index;
                lastLine = index;
            }

            if (to < lineEnd) {
                break;
            }

            lastLine = index;
        }

        if (firstLine == -1) {
            firstLine = 0;
            lastLine = 0;
        }

        return new ControlPair(firstLine, lastLine);
    }
}
