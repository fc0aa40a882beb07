package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Joins the hunks of a character diff that only a few unchanged characters keep apart, so that
 * single characters matching by chance inside a changed range do not count as unchanged.
 */
public final class HunkNormalizer {
    @NotNull
    private final CharDiffInput input;
    @NotNull
    private final NormalizeMode mode;

    public HunkNormalizer(@NotNull CharDiffInput input, @NotNull NormalizeMode mode) {
        this.input = input;
        this.mode = mode;
    }

    /** The joined hunks; the given hunks must be in text order and within the texts. */
    @NotNull
    public List normalize(@NotNull List hunks) throws DiffException {
        final List result = new ArrayList();
        DiffHunk current = null;
        for (Object o : hunks) {
            final DiffHunk hunk = (DiffHunk) o;
            if (hunk.getLeftEnd() >= input.getLeft().size() || hunk.getRightEnd() >= input.getRight().size()) {
                throw new DiffException("Hunk " + hunk + " lies outside the texts");
            }
            if (current == null) {
                current = hunk;
                continue;
            }
            final int leftGap = hunk.getLeftStart() - current.getLeftEnd() - 1;
            final int rightGap = hunk.getRightStart() - current.getRightEnd() - 1;
            if (leftGap < 0 || rightGap < 0) {
                throw new DiffException("Hunk " + hunk + " overlaps " + current);
            }
            if (leftGap <= mode.getMaxGap() && rightGap <= mode.getMaxGap()) {
                current = new DiffHunk(current.getLeftStart(), hunk.getLeftEnd(), current.getRightStart(), hunk.getRightEnd());
            } else {
                result.add(current);
                current = hunk;
            }
        }
        if (current != null) {
            result.add(current);
        }
        return result;
    }
}
