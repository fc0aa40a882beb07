package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Questions asked before a push and the report written after it.
 */
final class PushOptionsHelper {

    private PushOptionsHelper() {
    }

    /**
     * When the repository has a pre-push hook, asks whether the push shall run it: true runs it,
     * false skips it. Without a hook, or when the question is cancelled, gives null, so git's
     * default applies.
     */
    @Nullable
    static Boolean askForcePush(@NotNull RepositoryClientEnvironment environment, @NotNull DialogParent parent) {
        final LocalGitRepository repository = environment.getRepositoryHandle();
        final String hooksPath = repository.getConfig().getString("core", null, "hooksPath");
        final Path hooks = hooksPath != null ? repository.getDirectory().resolve(hooksPath) : repository.getGitDir().resolve("hooks");
        if (!Files.isRegularFile(hooks.resolve("pre-push"))) {
            return null;
        }

        final int answer = Dialogs.confirm("sgPushRunPrePushHook", "Push",
                                           "Do you want to run the pre-push hook?",
                                           "The repository has a pre-push hook. Skipping it pushes without the checks the hook performs.",
                                           "Run Hook", "Skip Hook", true, false, parent);
        if (answer == -1) {
            return null;
        }
        return answer == 0;
    }

    /**
     * Writes the messages of the push to the output; with showUpdates also each updated ref with
     * git's summary of the update.
     */
    static void reportResult(@NotNull PushResult result, @NotNull Output output, boolean showUpdates) {
        if (showUpdates) {
            for (Map.Entry entry : (Iterable<Map.Entry>) result.refUpdates().entrySet()) {
                output.writeLine(entry.getKey() + ": " + entry.getValue());
            }
        }
        for (String message : result.messages()) {
            output.writeLine(message);
        }
    }

    /**
     * A push that git rejected for some ref (e.g. a non-fast-forward) fails with git's output, as
     * a rejected deletion does.
     */
    static void failIfRejected(@NotNull PushResult result, @NotNull String remote) throws OperationFailedException {
        if (result instanceof PushFailedException) {
            final PushFailedException push = (PushFailedException) result;
            if (push.isRejected() || !push.getRejectedRefs().isEmpty()) {
                throw new OperationFailedException("Push to " + remote + " was rejected.", push.getFullMessage());
            }
        }
    }
}
