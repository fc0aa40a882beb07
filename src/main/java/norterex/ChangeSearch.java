/*
 * Turns the two sides of a LineSequence into JGit sequences of match keys, diffs them with Myers
 * or histogram, and maps each resulting edit to a ChangeBlock. Lines are compared only by the key
 * LineMatcherOptions derives from them, so two lines with equal keys count as unchanged even if
 * their text differs. The DiffOptions is checked for cancellation before the keys are built and
 * again after the diff, which is the longest step.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Finds the blocks of changed lines between the two sides of a line sequence.
 */
public final class ChangeSearch {

    @NotNull
    private final LineSequence lines;
    @NotNull
    private final LineMatcherOptions matcher;
    @NotNull
    private final DiffOptions monitor;
    private final int flags;

    public ChangeSearch(@NotNull LineSequence lines, @NotNull LineMatcherOptions matcher, @NotNull DiffOptions monitor, int flags) {
        this.lines = lines;
        this.matcher = matcher;
        this.monitor = monitor;
        this.flags = flags;
    }

    /**
     * The changed blocks in line order.
     */
    @NotNull
    public List<ChangeBlock> search() throws ComparisonCancelledException {
        monitor.checkCancelled();
        final Keys first = new Keys(lines.getFirst(), matcher);
        final Keys second = new Keys(lines.getSecond(), matcher);
        // Only the MYERS bit of flags is read; when it is clear, including when flags is zero, the
        // histogram algorithm is used.
        final DiffAlgorithm algorithm = DiffAlgorithm.getAlgorithm((flags & MatchOptions.MYERS) != 0
                ? DiffAlgorithm.SupportedAlgorithm.MYERS
                : DiffAlgorithm.SupportedAlgorithm.HISTOGRAM);
        final EditList edits = algorithm.diff(KeyComparator.INSTANCE, first, second);
        monitor.checkCancelled();
        final List<ChangeBlock> blocks = new ArrayList<>(edits.size());
        for (Edit edit : edits) {
            // JGit edit ends are exclusive and are passed here minus one, as last line numbers;
            // e.g. an edit A[3,5) B[3,3), a deletion, gives 3..4 on the first side and 3..2 on the
            // second, an end below the start marking an empty range.
            blocks.add(new ChangeBlock(edit.getBeginA(), edit.getEndA() - 1, edit.getBeginB(), edit.getEndB() - 1));
        }
        return blocks;
    }

    /**
     * The lines of one side in the form they are matched in.
     */
    private static final class Keys extends Sequence {
        private final String[] keys;

        Keys(String[] lines, LineMatcherOptions matcher) {
            keys = new String[lines.length];
            for (int i = 0; i < lines.length; i++) {
                keys[i] = matcher.key(lines[i]);
            }
        }

        @Override
        public int size() {
            return keys.length;
        }
    }

    private static final class KeyComparator extends SequenceComparator<Keys> {
        static final KeyComparator INSTANCE = new KeyComparator();

        @Override
        public boolean equals(Keys a, int ai, Keys b, int bi) {
            // Keys are compared with String.equals and hashed with String.hashCode, so the two
            // stay consistent as the diff algorithm requires.
            return a.keys[ai].equals(b.keys[bi]);
        }

        @Override
        public int hash(Keys seq, int ptr) {
            return seq.keys[ptr].hashCode();
        }
    }
}
