package norterex;

import org.eclipse.jgit.diff.SequenceComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Compares the characters of the texts of a character diff exactly.
 */
public final class CharComparator extends SequenceComparator<CharDiffInput.Text> {

    public CharComparator(@NotNull CharDiffInput input) {
    }

    @Override
    public boolean equals(CharDiffInput.Text a, int ai, CharDiffInput.Text b, int bi) {
        return a.charAt(ai) == b.charAt(bi);
    }

    @Override
    public int hash(CharDiffInput.Text seq, int index) {
        return seq.charAt(index);
    }
}
