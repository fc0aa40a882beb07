package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the actions offered in the About dialog.
 */
public final class RunnableFactory {


    public RunnableFactory(@NotNull BackgroundContext executor) {
    }

    /**
     * Shows the build details of the running version: release, build number and commit.
     */
    @NotNull
    public Runnable create(@NotNull AppSession session, @NotNull DialogParent parent) {
        return () -> {
            StringBuilder details = new StringBuilder();
            details.append("Release: ").append(session.getReleaseName()).append('\n');
            details.append("Build: ").append(session.getBuildNumber());
            String commitId = session.getCommitId();
            if (commitId != null) {
                details.append('\n').append("Commit: ").append(commitId);
            }
            Dialogs.showInfo(null, "Build Information", RepositoryLabels.getLabelB() + " " + session.getDisplayedVersion(), details.toString(), true, parent);
        };
    }
}
