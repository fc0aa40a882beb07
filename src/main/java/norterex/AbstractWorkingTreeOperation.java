package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * An operation on selected working tree entries, e.g. commit, remove or reset.
 */
public abstract class AbstractWorkingTreeOperation extends BaseRepoOperation {

    protected static final JdkLogger LOG = LoggerFactory.getLogger("norterex.command");
    protected static final JdkLogger log = LOG;

    protected AbstractWorkingTreeOperation(@NotNull Collection paths) {
        super(paths);
    }
}
