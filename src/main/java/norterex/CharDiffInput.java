/*
 * Holds the two strings of a character diff, each wrapped as a Text so a JGit diff can walk it by
 * index. CharComparator reads the characters through charAt, and the algorithm reads lengths
 * through size.
 */
package norterex;

import org.eclipse.jgit.diff.Sequence;
import org.jetbrains.annotations.NotNull;

/**
 * The two texts of a character diff.
 */
public final class CharDiffInput {
    @NotNull
    private final Text left;
    @NotNull
    private final Text right;

    public CharDiffInput(@NotNull String left, @NotNull String right) {
        this.left = new Text(left);
        this.right = new Text(right);
    }

    @NotNull
    public Text getLeft() {
        return left;
    }

    @NotNull
    public Text getRight() {
        return right;
    }

    /** A text as a sequence of characters. */
    public static final class Text extends Sequence {
        @NotNull
        private final String text;

        Text(@NotNull String text) {
            this.text = text;
        }

        /**
         * Indexes run from 0 to size minus one; an index outside that range fails as in
         * String.charAt.
         */
        public char charAt(int index) {
            return text.charAt(index);
        }

        @Override
        public int size() {
            // The length of the string, so an empty string gives a sequence of size 0 with nothing
            // to compare.
            return text.length();
        }
    }
}
