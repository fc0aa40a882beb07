package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A line of the blamed file as a row of the blame table stands for it: the hunk of lines it
 * belongs to.
 */
public interface BlamedLine {

    /**
     * The hunk the line belongs to, null while the blame has not assigned the line to one.
     */
    @Nullable
    BlameHunkNode getNode();
}
