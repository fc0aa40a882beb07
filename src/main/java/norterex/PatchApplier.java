package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reapplies the commits imported into a patch queue, one at a time: a picked patch is pushed (or
 * folded into the one before) and becomes a commit again when the queue is finished.
 */
public final class PatchApplier {
    @NotNull
    private final QueueCommand queueCommand;
    /** Commit id to the name of its patch. */
    @NotNull
    private final Map patches;
    @NotNull
    private final LocalHgRepository repository;

    public PatchApplier(@NotNull QueueCommand queueCommand, @NotNull Map patches, @NotNull LocalHgRepository repository) {
        this.queueCommand = queueCommand;
        this.patches = patches;
        this.repository = repository;
    }

    /** Applies the commit's patch on top of the applied ones. */
    public void pick(@NotNull CommitId commit, @NotNull CommandListener listener) throws OperationFailedException {
        queueCommand.pushPatch(patchOf(commit), true, listener);
    }

    /** Folds the commit's patch into the applied top patch, which takes the given message. */
    public void pickWithMessage(@NotNull CommitId commit, @NotNull String message, @NotNull CommandListener listener) throws OperationFailedException {
        queueCommand.foldPatch(patchOf(commit), message, listener);
    }

    /** Gives the applied top patch a new message. */
    public void setMessage(@NotNull String message, @NotNull CommandListener listener) throws OperationFailedException {
        queueCommand.refreshPatch(false, false, message, listener);
    }

    /** Turns the applied patches into commits; returns the new head. */
    @Nullable
    public CommitId commit(@NotNull CommandListener listener) throws OperationFailedException {
        queueCommand.finishQueue(listener);
        return repository.requireHead();
    }

    @NotNull
    private String patchOf(@NotNull CommitId commit) throws OperationFailedException {
        final Object patch = patches.get(commit);
        if (patch == null) {
            throw new OperationFailedException("No patch found for commit " + CommitIdFormat.shorten(commit) + ".");
        }
        return (String) patch;
    }
}
