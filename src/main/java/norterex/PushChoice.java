package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the user chose in a push prompt: the remote to push to, which the push settings remember as
 * the last push target, and what to show once the push is done.
 */
public final class PushChoice implements BranchNameField {
    @Nullable
    private String remote;
    @Nullable
    private final Result result;

    public PushChoice(@Nullable String remote, @Nullable Result result) {
        this.remote = remote;
        this.result = result;
    }

    /** The remote to push to; null for the branch's upstream remote. */
    @Nullable
    @Override
    public String getBranchName() {
        return remote;
    }

    @Override
    public void setBranchName(@Nullable String branchName) {
        this.remote = branchName;
    }

    /** What to show on the UI thread once the push is done, null for nothing. */
    @Nullable
    public Result getResult() {
        return result;
    }
}
