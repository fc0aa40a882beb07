package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label at a commit of the blame graph: a ref, a label pointing at a ref, a plain text, or a
 * percentage of a ref.
 */
public interface RefDecoration {

    /** The ref the label is, null for the other kinds. */
    @Nullable
    BlameRefName getName();

    /** The text of a ref label. */
    @NotNull
    String getLabel();

    /** Whether the label points at a ref other than itself. */
    boolean hasTarget();

    @Nullable
    BlameRefName getTarget();

    @NotNull
    String getTargetLabel();

    boolean isPlain();

    boolean isPercent();

    /** The text of a plain or percentage label. */
    @NotNull
    String getPlainText();
}
