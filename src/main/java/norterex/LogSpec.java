package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which revisions a Mercurial log covers: all revisions from the tip down, as the repository had
 * them when the log was set up.
 */
public final class LogSpec {

    @Nullable
    private final CommitId tip;

    private LogSpec(@Nullable CommitId tip) {
        this.tip = tip;
    }

    @NotNull
    public static LogSpec create(@NotNull LocalHgRepository repository) {
        return new LogSpec(repository.getRepoState().getTip());
    }

    /**
     * The newest revision of the log; null for an empty repository.
     */
    @Nullable
    public CommitId getTip() {
        return tip;
    }
}
