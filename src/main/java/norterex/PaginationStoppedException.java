package norterex;

import java.io.IOException;

/**
 * Thrown by a page consumer to stop reading further pages, e.g. when its limit is reached; what
 * was read so far stays valid.
 */
public class PaginationStoppedException extends IOException {

    public PaginationStoppedException() {
        super("Reading further pages was stopped");
    }
}
