package norterex;

import org.tmatesoft.svn.core.ISVNCanceller;

/**
 * A canceller for Subversion calls that can never be cancelled.
 */
public class NoopCanceller implements ISVNCanceller {

    @Override
    public void checkCancelled() {
    }
}
