package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the sync of the collected repositories; it knows the branches that take part.
 */
public final class SyncRunner {

    @NotNull
    private final ClientEnvironmentFactory environments;
    @NotNull
    private final BugtrackerHost bugtracker;
    @NotNull
    private List<GitRef> refs = Collections.emptyList();

    public SyncRunner(@NotNull ClientEnvironmentFactory environments, @NotNull BugtrackerHost bugtracker,
                      @NotNull BackgroundContext repository, @NotNull DialogParent owner) {
        this.environments = environments;
        this.bugtracker = bugtracker;
    }

    @NotNull
    public ClientEnvironmentFactory getEnvironments() {
        return environments;
    }

    @NotNull
    public BugtrackerHost getBugtracker() {
        return bugtracker;
    }

    /**
     * The current branches of the roots; roots not on a branch are left out.
     */
    @NotNull
    public static List<GitRef> refNames(@NotNull Collection<FileNode> roots) {
        final List<GitRef> names = new ArrayList<>();
        for (FileNode root : roots) {
            final GitRef branch = root.getCurrentBranch();
            if (branch != null) {
                names.add(branch);
            }
        }
        return names;
    }

    public void setRefs(@NotNull List<GitRef> refs) {
        this.refs = new ArrayList<>(refs);
    }

    @NotNull
    public List<GitRef> getRefs() {
        return Collections.unmodifiableList(refs);
    }

    /**
     * Runs the payload, which queues the sync operation, right away.
     */
    public void run(@NotNull Payload payload, @NotNull UiContext executor, @NotNull DialogParent owner) {
        payload.run();
    }
}
