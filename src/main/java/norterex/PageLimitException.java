package norterex;

import java.io.IOException;

/**
 * Stops a streamed listing because as many entries as wanted have been read.
 */
public class PageLimitException extends IOException {

    public PageLimitException() {
        super("The listing limit has been reached.");
    }
}
