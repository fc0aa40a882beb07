package norterex;

import java.io.IOException;
import java.util.List;

/**
 * Finds the blocks of right lines that correspond to a left line.
 */
public interface LineAligner {

    /**
     * The blocks (AlignmentBlock) of right lines that match the left line at leftIndex; the hints
     * name lines known to correspond, -1 if none.
     */
    List align(List leftLines, int leftIndex, List rightLines, PathAtCommit ref, int leftHint, int rightHint) throws IOException;
}
